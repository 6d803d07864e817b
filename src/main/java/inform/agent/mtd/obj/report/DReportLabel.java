/*
 * Holds a report label's width, HTML flag, caption, access rights, field kind and URL link, and
 * moves them to and from a tagged stream. On load, each top-level tag goes to one property, and
 * tags not handled here go to the base class. On store, the base content is written first, then
 * the same properties. Field kind and URL link live in a nested tagged stream, framed as an empty
 * tag 130 followed by a raw block 202, so load and store must keep that two-part framing in step.
 */
package inform.agent.mtd.obj.report;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DPropertyBool;
import inform.agent.mtd.obj.DPropertyDouble;
import inform.agent.mtd.obj.DPropertyEnum;
import inform.agent.mtd.obj.DPropertyString;

import java.io.IOException;

public class DReportLabel extends DReportControl {
	
	// -----------------------------------------------------------------------
		
	protected final DPropertyEnum fieldKind = new DPropertyEnum( this, "fieldKind", 131074, 0, null, REPORT_FIELD_KIND_NAMES, REPORT_FIELD_KIND_TITLES );
	protected final DPropertyDouble width = new DPropertyDouble( this, "width", 2 );	
	
	protected final DPropertyBool htmlFormatted = new DPropertyBool( this, "htmlFormatted", 32770 );
	/**
	 * Loaded from either tag 16 or tag 135 but always stored under 135, so a caption read as 16 is
	 * written back as 135.
	 */
	protected final DPropertyString caption = new DPropertyString( this, "caption", 2097154 );
	protected final DPropertyString urlLink = new DPropertyString( this, "urlLink", 2097154 );

	// -----------------------------------------------------------------------
	
	public DReportLabel() {
		this( 0, 0 );
	}
	
	public DReportLabel( int id, int options ) {
		super( 6, id, options );		
	}
	
	// -----------------------------------------------------------------------

	@Override
	public void loadTaggedContent( TaggedReader in ) throws IOException {
		int tag;
		// The loop ends when getNextTag returns 0; any tag without a case of its own is handed to
		// loadTag in the base class.
		while ( (tag = in.getNextTag()) != 0 ) {
			switch ( tag ) {
				case 17:
					width.loadTaggedContent( in );
					break;
				case 128:
					htmlFormatted.loadTaggedContent( in );
					break;
				case 16:
				case 135:
					caption.loadTaggedContent( in );
					break;
				case 130:
					// Tag 130 carries no data itself; after skipping it, the 202 block is read as
					// its own tagged stream, and inner tags other than 8 and 9 are dropped.
					in.skip();
					TaggedReader inExt = in.getStreamReader( 202 );
					while ( inExt.next() ) {
						switch( inExt.getCurrentTag() ) {
							case 8:
								fieldKind.loadTaggedContent( inExt );
								break;
							case 9:
								urlLink.loadTaggedContent( inExt );
								break;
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
		caption.storeTaggedContentAs( 135, out );
		htmlFormatted.storeTaggedContentAs( 128, out );
		
		width.storeTaggedContentAs( 17, out );			

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		TaggedWriter outExt = new TaggedWriter( os );
		fieldKind.storeTaggedContentAsStream( 8, outExt );
		urlLink.storeTaggedContentAsStream( 9, outExt );
		// The flush comes before putRaw so that everything buffered in outExt has reached os when
		// os is copied out as block 202.
		outExt.flush();

		// The empty marker is written before the raw block because load skips tag 130 first and
		// then asks for tag 202.
		out.putEmpty( 130 );
		out.putRaw( 202, os );
	}
}
