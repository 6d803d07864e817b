/*
 * Holds a report page break's sheet, protection, password and page setup settings, and moves them
 * to and from a tagged stream. Load decodes page size and margins from raw blocks of little-endian
 * doubles and reads the other settings as typed properties. It also reads a nested stream framed
 * by an empty tag 166 and a raw block 202; unknown top-level tags go to the base class. Store
 * writes the base content and access rights, then the nested stream, the caption, the page setup
 * tags and finally dontNewSheet. Only load sets usePswd and pageSetupEnabled, and both gate store,
 * so a new instance writes no password and no page setup.
 */
package inform.agent.mtd.obj.report;

import inform.adt.LittleEndian;
import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DPropertyBool;
import inform.agent.mtd.obj.DPropertyDouble;
import inform.agent.mtd.obj.DPropertyEnum;
import inform.agent.mtd.obj.DPropertyEnumSet;
import inform.agent.mtd.obj.DPropertyInt;
import inform.agent.mtd.obj.DPropertyString;

import java.io.IOException;

public class DReportPageBreak extends DReportControl {

	// -----------------------------------------------------------------------
		
	protected static final String PROTECTION_OBJECT_SET[] = {
		"object",
		"scenario",
		"formatCells",
		"formatColumns",
		"formatRows",
		"insertColumns",
		"insertRows",
		"insertHyperlinks",
		"deleteColumns",
		"deleteRows",
		"selLockedCells",
		"sort",
		"autoFilter",
		"pivotTables",
		"selUnlockedCells"
	};
	
	// -----------------------------------------------------------------------

	protected final DPropertyString pageCaption = new DPropertyString( this, "pageCaption", 2097154 );
	/**
	 * Read from outer tag 159 or inner tag 9, either of which sets usePswd. Store writes it only
	 * inside the nested stream as tag 9, and only when usePswd is set and the value is not empty.
	 */
	protected final DPropertyString password = new DPropertyString( this, "password", 524290 );

	protected final DPropertyDouble sizeX = new DPropertyDouble( this, "sizeX", 512 );
	protected final DPropertyDouble sizeY = new DPropertyDouble( this, "sizeY", 512 );
	protected final DPropertyDouble marginsLeft = new DPropertyDouble( this, "marginsLeft", 512 );
	protected final DPropertyDouble marginsTop = new DPropertyDouble( this, "marginsTop", 512 );
	protected final DPropertyDouble marginsRight = new DPropertyDouble( this, "marginsRight", 512 );
	protected final DPropertyDouble marginsBottom = new DPropertyDouble( this, "marginsBottom", 512 );
	protected final DPropertyEnum orientation = new DPropertyEnum( this, "orientation", 131072, REPORT_PAGE_ORIENTATION );
	protected final DPropertyEnum duplex = new DPropertyEnum( this, "duplex", 131072, REPORT_DUPLEX_MODE );

	protected final DPropertyBool dontNewSheet = new DPropertyBool( this, "dontNewSheet", 32770, false );
	protected final DPropertyBool hideSheet = new DPropertyBool( this, "hideSheet", 32770, false );
	protected final DPropertyBool enumStart = new DPropertyBool( this, "enumStart", 32770, false );

	protected final DPropertyInt maxPagesPerWidth = new DPropertyInt( this, "maxPagesPerWidth", 32770 );
	protected final DPropertyInt maxPagesPerHeight = new DPropertyInt( this, "maxPagesPerHeight", 32770 );

	/**
	 * 0x7FFF has exactly fifteen low bits set, matching the fifteen names in
	 * PROTECTION_OBJECT_SET.
	 */
	protected final DPropertyEnumSet protectedObjs = new DPropertyEnumSet( this, "protectedObjs", 131074, 0x7FFF, PROTECTION_OBJECT_SET );
	

	// -----------------------------------------------------------------------
		
	private boolean usePswd = false;
	/**
	 * Set by load whenever size, margins, orientation or max pages appear; store writes the whole
	 * page setup block only when this is true.
	 */
	private boolean pageSetupEnabled = false;
	
	// -----------------------------------------------------------------------
	
	public DReportPageBreak() {
		this( 0, 0 );
	}
	
	public DReportPageBreak( int id, int options ) {
		super( 8, id, options );		
	}
		
	// -----------------------------------------------------------------------

	@Override
	public void loadTaggedContent( TaggedReader in ) throws IOException {
		int tag;
		byte[] raw;
		int offset;
		while ( (tag = in.getNextTag()) != 0 ) {
			switch ( tag ) {
				case 1:
					// page size
					raw = in.getRaw();
					offset = 0;
					sizeX.setValue( LittleEndian.getDouble( raw, offset ) );
					offset += 8;
					sizeY.setValue( LittleEndian.getDouble( raw, offset ) );
					pageSetupEnabled = true;
					break;
				case 2:
					// page margins
					raw = in.getRaw();
					offset = 0;
					marginsLeft.setValue( LittleEndian.getDouble( raw, offset ) );
					offset += 8;
					marginsTop.setValue( LittleEndian.getDouble( raw, offset ) );
					offset += 8;
					marginsRight.setValue( LittleEndian.getDouble( raw, offset ) );
					offset += 8;
					marginsBottom.setValue( LittleEndian.getDouble( raw, offset ) );
					pageSetupEnabled = true;
					break;
				case 41:
					orientation.loadTaggedContent( in );
					pageSetupEnabled = true;
					break;
				case 20:
					// No value is read from tag 20; seeing the tag at all sets dontNewSheet to
					// true.
					dontNewSheet.setValue( true );
					break;
				case 105:
				// Both tags load the caption, but store writes it back only as 105.
				case 134:
					pageCaption.loadTaggedContent( in );
					break;
				case 85:
					maxPagesPerWidth.loadTaggedContent( in );
					pageSetupEnabled = true;
					break;
				case 86:
					maxPagesPerHeight.loadTaggedContent( in );
					pageSetupEnabled = true;
					break;
				case 159:
					password.loadTaggedContent( in );
					usePswd = true;
					break;
				case 160:
					// Protected objects are loaded only when the tag size is greater than 1;
					// otherwise protectedObjs keeps its current value.
					if (in.getCurrentTagSize() > 1) {
						protectedObjs.loadTaggedContent(in);
					}
					break;
				case 166:
					// Mirrors store: the empty tag 166 is skipped, then the 202 block is read as
					// its own tagged stream, with inner tags that have no case ignored.
					in.skip();
					TaggedReader inExt = in.getStreamReader( 202 );
					while ( inExt.next() ) {
						switch( inExt.getCurrentTag() ) {
							case 21:
								duplex.loadTaggedContent( inExt );
								break;
							case 36:
								hideSheet.loadTaggedContent( inExt );
								break;
							case 38:
								enumStart.loadTaggedContent( inExt );
								break;
							case 9:
								usePswd = true;
								password.loadTaggedContent( inExt );
								break;
							case 10:
								if (inExt.getCurrentTagSize() > 1) {
									protectedObjs.loadTaggedContent(inExt);
								}
							default:
								// ignore it
					  	}
					}
					break;
				case 154:
					accessRights.loadTaggedContent( in );
					break;
				default:
					super.loadTag( in );
			}
		}
	}
	
	@Override
	public void storeTaggedContent( int[] hdr, TaggedWriter out ) throws IOException {
		super.storeTaggedContent( hdr, out );	
		accessRights.storeTaggedContentAs( 154, out );

		// extended data
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		TaggedWriter outExt = new TaggedWriter( os );
					
		if (usePswd && (!password.isEmpty())) {
			password.storeTaggedContentAs( 9, outExt );
		}
		protectedObjs.storeTaggedContentAs( 10, outExt );
		duplex.storeTaggedContentAs( 21, outExt );
		hideSheet.storeTaggedContentAs( 36, outExt );
		enumStart.storeTaggedContentAs( 38, outExt );
		
		outExt.flush();
		
		// The marker and raw block are written in the order load expects them: first the empty
		// 166, then the 202 block holding outExt's flushed bytes.
		out.putEmpty( 166 );
		out.putRaw( 202, os );
		
		// page caption
		if (!pageCaption.isEmpty()) {
			pageCaption.storeTaggedContentAs( 105, out );
		}
		
		// Once pageSetupEnabled is set, every page setup tag is written. That includes values that
		// never appeared in the loaded stream; for example, if only tag 41 was read, size and
		// margins are still written from whatever the properties hold.
		if (pageSetupEnabled) {
			// page size
			byte[] raw = new byte[16];
			int offset = 0;
			LittleEndian.setDouble( sizeX.getValue(), raw, offset );
			offset += 8;
			LittleEndian.setDouble( sizeY.getValue(), raw, offset );
			out.putRaw( 1, raw );
			// page margins
			raw = new byte[32];
			offset = 0;
			LittleEndian.setDouble( marginsLeft.getValue(), raw, offset );
			offset += 8;
			LittleEndian.setDouble( marginsTop.getValue(), raw, offset );
			offset += 8;
			LittleEndian.setDouble( marginsRight.getValue(), raw, offset );
			offset += 8;
			LittleEndian.setDouble( marginsBottom.getValue(), raw, offset );
			out.putRaw( 2, raw );
			// page orientation
			orientation.storeTaggedContentAs( 41, out );
			maxPagesPerHeight.storeTaggedContentAs( 86, out );
			maxPagesPerWidth.storeTaggedContentAs( 85, out );
		}
		
		// Written last and without a check here, unlike the caption, which is skipped when empty.
		dontNewSheet.storeTaggedContentAs( 20, out );
	}
}
