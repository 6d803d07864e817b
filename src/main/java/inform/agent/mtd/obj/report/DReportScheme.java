/*
 * Declares a report scheme control with expression, layout, alignment, data binding, format,
 * locator, style, image, event script and caption properties, and passes 60 to the base
 * constructor. Load reads nothing, and store writes only what the base class writes, so the
 * methods here neither read nor write any of these properties.
 */
package inform.agent.mtd.obj.report;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DFieldExpression;
import inform.agent.mtd.obj.DFormatOptions;
import inform.agent.mtd.obj.DPropertyBool;
import inform.agent.mtd.obj.DPropertyDouble;
import inform.agent.mtd.obj.DPropertyEnum;
import inform.agent.mtd.obj.DPropertyInt;
import inform.agent.mtd.obj.DPropertyString;

import java.io.IOException;

public class DReportScheme extends DReportControl {
	
	/**
	 * Instance fields are initialized in textual order, so these arrays must stay above layout and
	 * captionStyle, which take them as arguments; declared below, those enums would be built with
	 * null.
	 */
	private final String captionStylesValues[] = new String[] { "none", "raised", "recessed" };
	private final String layoutValues[] = new String[] { "top", "center", "bottom" };

	// input
	protected final DFieldExpression expression = new DFieldExpression( this, "expression" );	
	
	// format
	protected final DPropertyBool autoSize = new DPropertyBool( this, "autoSize", 32770 );
	protected final DPropertyBool wordWrap = new DPropertyBool( this, "wordWrap", 32770 );
	/**
	 * Takes layoutValues, which must already be set when this initializer runs.
	 */
	protected final DPropertyEnum layout = new DPropertyEnum( this, "layout", 131074, layoutValues );
	protected final DPropertyEnum alignment = new DPropertyEnum( this, "alignment", 131074, FORM_CONTROL_ALIGNMENT );
	protected final DPropertyBool transparent = new DPropertyBool( this, "transparent", 32770 );
	protected final DPropertyBool opaque = new DPropertyBool( this, "opaque", 32770 );
	protected final DPropertyInt datasource = new DPropertyInt( this, "datasourceID", 32770 );
	protected final DPropertyInt datafield = new DPropertyInt( this, "datafieldID", 32770 );
	protected final DPropertyEnum captionStyle = new DPropertyEnum( this, "captionStyle", 32770, captionStylesValues );
	
	protected final DPropertyEnum dataType = new DPropertyEnum( this, "dataType", 32770, FORM_CONTROL_DATA_TYPES_NUM, FORM_CONTROL_DATA_TYPES );
	protected final DPropertyEnum format = new DPropertyEnum( this, "formatID", 32770, FORMAT_VALUES, FORMAT_NAMES );
	/**
	 * formatOption holds references to format and dataType, so both must be declared before it for
	 * the same ordering reason.
	 */
	protected final DFormatOptions formatOption = new DFormatOptions( this, "formatOption", 2, format, dataType );
	
	protected final DPropertyInt borderColor = new DPropertyInt( this, "borderColor", 49154 );
	protected final DPropertyInt locator = new DPropertyInt( this, "locatorID", 32770 );
	protected final DPropertyInt locatorFunction = new DPropertyInt( this, "locatorFunction", 32770 );
	protected final DPropertyDouble style = new DPropertyDouble( this, "styleID", 2 );
	protected final DPropertyString onTextChanged = new DPropertyString( this, "onTextChanged", 2097154 );
	protected final DPropertyInt image = new DPropertyInt( this, "imageID", 32770 );
	protected final DPropertyInt imageSize = new DPropertyInt( this, "imageSize", 32770 );
	protected final DPropertyBool htmlFormatted = new DPropertyBool( this, "htmlFormatted", 32770 );
	
	protected final DPropertyString onGetData = new DPropertyString( this, "onGetData", 2097154 );
	protected final DPropertyString onClick = new DPropertyString( this, "onClick", 2097154 );
	protected final DPropertyString caption = new DPropertyString( this, "caption", 2097154 );
	
	// -----------------------------------------------------------------------
	
	public DReportScheme() {
		this( 0, 0 );
	}
	
	public DReportScheme( int id, int options ) {
		// Apart from the table passing 3, this constructor call is the only difference from the
		// table, which declares the same properties.
		super( 60, id, options );		
	}
	
	// -----------------------------------------------------------------------
	
	@Override
	public void loadTaggedContent( TaggedReader in ) throws IOException {
		// nothing is read for this control
	}
	
	/**
	 * No tag for any property declared in this class is written, so the output holds only the base
	 * class content.
	 */
	@Override
	public void storeTaggedContent( int[] hdr, TaggedWriter out ) throws IOException {
		super.storeTaggedContent( hdr, out );
	}
}
