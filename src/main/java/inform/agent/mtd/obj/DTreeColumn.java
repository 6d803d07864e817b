/*
 * Describes one column of a tree view as a set of typed properties and converts it to and from a
 * tagged binary stream. loadTaggedContent sends each tag to the matching property, so tags may
 * arrive in any order, while storeTaggedContent writes them back in one fixed order. Font settings
 * go into a nested stream under tag 59. Sub-columns, the footer and the Veer sub-object each get
 * their own nested stream. The subColumns property is a DTreeColumns, which creates a DTreeColumn
 * for each entry, so columns can nest inside columns.
 */
package inform.agent.mtd.obj;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

public class DTreeColumn extends DObject {

	public DTreeColumn(DProperty object) {
		super(object, null, 32);
	}

	@Override
	public void loadTaggedContent(TaggedReader in) throws IOException {
		while (in.next()) {
			switch (in.getCurrentTag()) {
				case 15:
					caption.loadTaggedContent(in);
					break;
				case 41:
					visible.value = false;
					break;
				case 42:
					width.loadTaggedContent(in);
					break;
				case 50:
					readOnly.value = true;
					break;
				case 53:
					color.loadTaggedContent(in);
					break;
				case 51:
					titleJustify.loadTaggedContent(in);
					break;
				case 52:
					name.loadTaggedContent(in);
					break;
				case 91:
					minimizationType.loadTaggedContent(in);
					break;
				case 92: 
				    onSelect.loadTaggedContent(in);
				    break;
				case 99: 
                    onVeerInitialize.loadTaggedContent(in);
                    break;
				case 63:
					ranging.loadTaggedContent(in);
					break;
				case 90:
					hint.loadTaggedContent(in);
					break;
				case 59:
					// font settings are kept in a nested stream
					TaggedReader fontStream = in.getStreamReader();
					// Inside the nested stream, tags 2 and 1 are alternatives for the column font,
					// and tags 4 and 3 for the title font. The empty tag selects the parent font;
					// the other tag loads an explicit font and clears the flag. If both tags of a
					// pair appear, the later one wins.
					while (fontStream.next()) {
						switch (fontStream.getCurrentTag()) {
							case 2:
								parentFont.value = true;
								break;
							case 1:
								parentFont.value = false;
								font.loadTaggedContent(fontStream);
								break;
							case 4:
								parentTitleFont.value = true;
								break;
							case 3:
								parentTitleFont.value = false;
								titleFont.loadTaggedContent(fontStream);
								break;
							case 7:
								titleColor.loadTaggedContent(fontStream);
								break;
						}
					}
					break;
				case 102:
                    styleId.loadTaggedContent(in);
                    break;
				case 87:
					storeWidth.value = true;
					break;
				case 88:
                    optional.value = true;
                    break;
				case 40:
					columnId.loadTaggedContent(in);
					break;
				case 93:
					searchModuleParam.loadTaggedContent(in);
					break;
				case 86:
					veerHidden.value = true;
					break;
				case 96:
					titlePresentation.loadTaggedContent(in);
					break;
				// Sub-columns come from this tag's sub-stream and are parsed by DTreeColumns,
				// which builds further DTreeColumn objects.
				case 47:
					subColumns.loadTaggedContent(in.getSubStreamReader());
					break;
				// On the store side, DTreeColumnFooter.storeTaggedContentAs leaves tag 80 out when
				// the footer has no cells.
				case 80:
					footer.loadTaggedContent(in.getStreamReader());
					break;
				case 95:
				    onHeaderClick.loadTaggedContent(in);
				    break;
				case 61:
					veer.loadTaggedContent(in.getSubStreamReader());
					break;
				case 83:
					invisibleFind.value = true;
					break;
				// Tags this class does not know are kept as unhandled properties instead of being
				// dropped.
				default:
					addUnhandled().loadTaggedContent(in);
			}
		}
	}

	@Override
	public void storeTaggedContent(TaggedWriter out) throws IOException {
		caption.storeTaggedContentAs(15, out);
		if (!visible.value) out.putEmpty(41);
		width.storeTaggedContentAs(42, out);
		if (readOnly.value) out.putEmpty(50);
		color.storeTaggedContentAs(53, out);
		hint.storeTaggedContentAs(90, out);
		columnId.storeTaggedContentAs(40, out);
		
		// The font group is built in a separate buffer so it can be handed over as one raw 59
		// entry, or left out when nothing went into it.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		TaggedWriter stream = new TaggedWriter(data);
		// Tag 2 takes the place of the font entry when parentFont is set, so an explicit font is
		// stored only while parentFont is false. Tags 4 and 3 work the same way for the title
		// font.
		if (parentFont.value)
			stream.putEmpty(2);
		else
			font.storeTaggedContentAs(1, stream);
		if (parentTitleFont.value)
			stream.putEmpty(4);
		else
			titleFont.storeTaggedContentAs(3, stream);
		titleColor.storeTaggedContentAs(7, stream);
		// Flushing moves anything the writer still buffers into data before its size is tested.
		stream.flush();
		if (data.size() != 0) out.putRaw(59, data);
		
		subColumns.storeTaggedContentAsNonEmptyStream(47, out);
		titleJustify.storeTaggedContentAs(51, out);
		titlePresentation.storeTaggedContentAs(96, out);
		name.storeTaggedContentAs(52, out);
		ranging.storeTaggedContentAs(63, out);
		minimizationType.storeTaggedContentAs(91, out);
		footer.storeTaggedContentAs(80, out);
		if (invisibleFind.value) out.putEmpty(83);
		if (veerHidden.value) out.putEmpty(86);
		if (storeWidth.value) out.putEmpty(87);
		if (optional.value) out.putEmpty(88);
		onSelect.storeTaggedContentAs(92, out);
		searchModuleParam.storeTaggedContentAs(93, out);
		onVeerInitialize.storeTaggedContentAs(99, out);
		styleId.storeTaggedContentAs(102, out);
		onHeaderClick.storeTaggedContentAs(95, out);
		veer.storeTaggedContentAsNonEmptyStream(61, out);
	}
	
	/**
	 * Nested object stored under tag 61 of its column. It holds either a static key or a set of
	 * datasource and field ids together with a caption format.
	 */
	protected static class Veer extends DObject {

		public Veer(DProperty object, String name) {
			super(object, name, 2);
		}

		@Override
		public boolean isDefault() {
			for (DProperty p : properties)
				if (!p.isDefault() && p.isStorable()) return false;
			return true;
		}

		@Override
		public void loadTaggedContent(TaggedReader in) throws IOException {
			while (in.next()) {
				switch (in.getCurrentTag()) {
					case 2: keyDatasourceId.loadTaggedContent(in); break;
					case 3: keyFieldId.loadTaggedContent(in); break;
					case 4: captionDatasourceId.loadTaggedContent(in); break;
					case 5: captionFieldId.loadTaggedContent(in); break;
					case 11: hintDatasourceId.loadTaggedContent(in); break;
					case 12: hintFieldId.loadTaggedContent(in); break;
					case 9: captionFormatId.loadTaggedContent(in); break;
					case 10: captionFormatOptions.loadTaggedContent(in.getStreamReader()); break;
					case 8: staticKey.loadTaggedContent(in); break;
				}
			}
		}

		@Override
		public void storeTaggedContent(TaggedWriter out) throws IOException {
			if (!staticKey.isDefault()) {
				staticKey.storeTaggedContentAs(8, out);
			} else {
				keyDatasourceId.storeTaggedContentAs(2, out);
				keyFieldId.storeTaggedContentAs(3, out);
				captionDatasourceId.storeTaggedContentAs(4, out);
				captionFieldId.storeTaggedContentAs(5, out);
				hintDatasourceId.storeTaggedContentAs(11, out);
				hintFieldId.storeTaggedContentAs(12, out);
				captionFormatId.storeTaggedContentAs(9, out);
				captionFormatOptions.storeTaggedContentAsNonEmptyStream(10, out);
			}
		}

		protected final DPropertyInt keyDatasourceId = new DPropertyInt(this, "keyDatasourceId", 32770);
		protected final DPropertyInt keyFieldId = new DPropertyInt(this, "keyFieldId", 32770);
		protected final DPropertyInt captionDatasourceId = new DPropertyInt(this, "captionDatasourceId", 32770);
		protected final DPropertyInt captionFieldId = new DPropertyInt(this, "captionFieldId", 32770);
		protected final DPropertyInt hintDatasourceId = new DPropertyInt(this, "hintDatasourceId", 32770);
		protected final DPropertyInt hintFieldId = new DPropertyInt(this, "hintFieldId", 32770);
		protected final DPropertyEnum captionFormatId = new DPropertyEnum(this, "captionFormatId", 32770, FORMAT_VALUES, FORMAT_NAMES);
		protected final DFormatOptions captionFormatOptions = new DFormatOptions(this, "captionFormatOptions", 2, captionFormatId, null);
		protected final DPropertyDouble staticKey = new DPropertyDouble(this, "staticKey", 2);

	}

	protected final DPropertyDouble styleId = new DPropertyDouble(this, "styleId", 2);
	protected final DPropertyInt color = new DPropertyInt(this, "color", 49154);
	protected final DPropertyInt titleColor = new DPropertyInt(this, "titleColor", 49154);
	protected final DPropertyInt columnId = new DPropertyInt(this, "columnId", 32770);
	protected final DPropertyInt searchModuleParam = new DPropertyInt(this, "searchModuleParam", 32770);
	protected final DPropertyInt width = new DPropertyInt(this, "width", 32770);
	protected final DPropertyBool invisibleFind = new DPropertyBool(this, "invisibleFind", 4098, false);
	protected final DPropertyBool veerHidden = new DPropertyBool(this, "veerHidden", 4098, false);
	protected final DPropertyBool storeWidth = new DPropertyBool(this, "storeWidth", 4098, false);
	protected final DPropertyBool optional = new DPropertyBool(this, "optional", 4098, false);
	protected final DPropertyBool parentFont = new DPropertyBool(this, "parentFont", 4098, false);
	protected final DPropertyBool parentTitleFont = new DPropertyBool(this, "parentTitleFont", 4098, false);
	/**
	 * visible is the only flag whose default is true, which is why its tag 41 marks a hidden
	 * column.
	 */
	protected final DPropertyBool visible = new DPropertyBool(this, "visible", 4098, true);
	protected final DPropertyBool readOnly = new DPropertyBool(this, "readOnly", 4098, false);
	protected final DPropertyString name = new DPropertyString(this, "name", 2097154);
	protected final DPropertyString caption = new DPropertyString(this, "caption", 2097154);
	protected final DPropertyString onSelect = new DPropertyString(this, "onSelect", 2097154);
	protected final DPropertyString onHeaderClick = new DPropertyString(this, "onHeaderClick", 2097154);
	protected final DPropertyString onVeerInitialize = new DPropertyString(this, "onVeerInitialize", 2097154);
	protected final DPropertyString hint = new DPropertyString(this, "hint", 2097154);
	protected final DPropertyEnum titleJustify = new DPropertyEnum(this, "titleJustify", 32770, TEXT_JUSTIFY);
	protected final DPropertyEnum titlePresentation = new DPropertyEnum(this, "titlePresentation", 32770, TITLE_KIND);
	protected final DPropertyEnum ranging = new DPropertyEnum(this, "ranging", 32770, COLUMN_RANGING_KIND);
	protected final DPropertyEnum minimizationType = new DPropertyEnum(this, "minimizationType", 32770, MINIMIZATION_TYPE);
	protected final DFont font = new DFont(this, "font");
	protected final DFont titleFont = new DFont(this, "titleFont");
	protected final DTreeColumns subColumns = new DTreeColumns(this, "subColumns");
	protected final DTreeColumnFooter footer = new DTreeColumnFooter(this, "footer");
	protected final Veer veer = new Veer(this, "veer");

}
