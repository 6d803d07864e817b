/*
 * Holds a report parameter field's expression, width, data source, field ID, blank text, data
 * type, format, format options, HTML flag and access rights, and moves them to and from a tagged
 * stream. Load maps each top-level tag to one property and hands unknown tags to the base class.
 * Store writes the base content first, then each property under its tag.
 */
package inform.agent.mtd.obj.report;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DFormatOptions;
import inform.agent.mtd.obj.DPropertyBool;
import inform.agent.mtd.obj.DPropertyDatasource;
import inform.agent.mtd.obj.DPropertyDouble;
import inform.agent.mtd.obj.DPropertyEnum;
import inform.agent.mtd.obj.DPropertyInt;
import inform.agent.mtd.obj.DPropertyString;

import java.io.IOException;

public class DReportParamField extends DReportControl {
	
	/**
	 * Read through a sub-stream reader for tag 46, so its inner tags are parsed apart from the
	 * outer loop; written back under the same tag with storeTaggedContentAsNonEmptyStream.
	 */
	protected final DReportExpression expression = new DReportExpression( this, "expression" );
		
	// format
	protected final DPropertyDouble width = new DPropertyDouble( this, "width", 2 );
	protected final DPropertyDatasource datasourceId = new DPropertyDatasource( this, "datasourceId", 2 );
	protected final DPropertyInt fieldId = new DPropertyInt( this, "fieldId", 32770 );
	/**
	 * Loaded from tag 50 or tag 137, but always stored as 137.
	 */
	protected final DPropertyString blankText = new DPropertyString( this, "blankText", 2097154 );
	protected final DPropertyEnum dataType = new DPropertyEnum( this, "dataType", 32768, 0, DATA_TYPE_VALUES, DATA_TYPE_NAMES );
	protected final DPropertyEnum format = new DPropertyEnum( this, "formatID", 32770, FORMAT_VALUES, FORMAT_NAMES );
	/**
	 * formatOption is built with references to format and dataType, so both must be declared above
	 * it: instance initializers run in textual order, and declared below they would still be null
	 * here.
	 */
	protected final DFormatOptions formatOption = new DFormatOptions( this, "formatOption", 2, format, dataType );
		
	protected final DPropertyBool htmlFormatted = new DPropertyBool( this, "htmlFormatted", 32770 );

	// -----------------------------------------------------------------------
	
	public DReportParamField() {
		this( 0, 0 );
	}
	
	public DReportParamField( int id, int options ) {
		// Passes 11 to the base constructor; among the controls here, the label passes 6, the page
		// break 8, the table 3 and the scheme 60.
		super( 11, id, options );		
	}

	// -----------------------------------------------------------------------
	
	@Override
	public void loadTaggedContent( TaggedReader in ) throws IOException {
		int tag;
		while ( (tag = in.getNextTag()) != 0 ) {
			switch ( tag ) {
				case 17:
					width.loadTaggedContent( in );
					break;
				case 62:
					dataType.loadTaggedContent( in );
					break;
				case 34:
					format.loadTaggedContent( in );
					break;
				case 58:
					formatOption.loadTaggedContent( in );
					break;
				case 128:	
					htmlFormatted.loadTaggedContent( in );
					break;	
				case 46:
					// The sub-stream reader is handed to the expression, so the expression's tags
					// are read there rather than by this loop's switch.
					expression.loadTaggedContent( in.getSubStreamReader() );
					break;
				case 50:
				case 137:
					blankText.loadTaggedContent( in );
					break;
				case 28:
					fieldId.loadTaggedContent( in );
					break;
				case 29:
					datasourceId.loadTaggedContent( in );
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
		// Access rights, data source and field ID are written right after the base content; load
		// accepts the tags in any order, because it switches on each tag as it arrives.
		super.storeTaggedContent( hdr, out );
		accessRights.storeTaggedContentAs( 154, out );
		datasourceId.storeTaggedContentAs( 29, out );
		fieldId.storeTaggedContentAs( 28, out );
		
		width.storeTaggedContentAs( 17, out );
		format.storeTaggedContentAs( 34, out );
		formatOption.storeTaggedContentAs( 58, out );
		expression.storeTaggedContentAsNonEmptyStream( 46, out );
		blankText.storeTaggedContentAs( 137, out );
		dataType.storeTaggedContentAs( 62, out );
		htmlFormatted.storeTaggedContentAs( 128, out );
	}
	
	
}
