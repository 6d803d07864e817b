/*
 * Reads and writes a report table cell's settings as a tagged binary stream, keeping them in the
 * property fields declared at the end of the class. loadTaggedContent reads tags until it gets a
 * zero tag and sends each one to the matching field; any tag it does not know goes to the base
 * class's loadTag. storeTaggedContent writes the base control's content first and then the cell's
 * fields, each under the same tag the loader reads. Some settings are grouped into sub-streams
 * (tags 103, 104 and 132) or packed into a fixed 16-byte record (tag 82), and both methods build
 * or take apart these groups field by field. Several boolean flags are switched just by their tag
 * being present, so loading depends on the defaults given in the field declarations.
 */
package inform.agent.mtd.obj.report;

import inform.adt.LittleEndian;
import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DFormatOptions;
import inform.agent.mtd.obj.DProperty;
import inform.agent.mtd.obj.DPropertyBool;
import inform.agent.mtd.obj.DPropertyDatasource;
import inform.agent.mtd.obj.DPropertyDouble;
import inform.agent.mtd.obj.DPropertyEnum;
import inform.agent.mtd.obj.DPropertyEnumSet;
import inform.agent.mtd.obj.DPropertyInt;
import inform.agent.mtd.obj.DPropertyString;

import java.io.IOException;

public class DReportTableCell extends DReportControl {
	public DReportTableCell() {
		this(0, 0);
	}

	public DReportTableCell(int id, int options) {
		super(5, id, options);
	}

	@Override
	public void loadTaggedContent(TaggedReader in) throws IOException {
		// Holds the expression term made most recently by tag 28 or 29, so that a later tag 28
		// fills in that same term instead of adding another one.
		DReportExpression.DTerm item = null;

		int tag;
		while ((tag = in.getNextTag()) != 0) {
			switch (tag) {
			case 6: {
				// nested design control
				in.checkCurrentTag(6, 28);
				// The raw payload is decoded as little-endian ints and passed as the header to
				// loadDesignControl, and the control's body is read from the stream under tag 202.
				int[] header = LittleEndian.toIntArray(in.getRaw());
				DReportComponents.loadDesignControl(header, getOwner(), this,
						in.getStreamReader(202));
				// Loading with this cell as parent has listed the control among its children; it is
				// not registered as a property of the cell too, which has no name to register it by.
				break;
			}

			case 12:
				col.loadTaggedContent(in);
				break;

			case 10:
				colSpan.loadTaggedContent(in);
				break;

			case 11:
				rowSpan.loadTaggedContent(in);
				break;

			case 16:
			// Tags 16 and 135 both load the caption, but storing writes it back only under 16;
			// blankText is handled the same way with 50 and 137.
			case 135:
				caption.loadTaggedContent(in);
				break;

			case 37:
				textOrientation.loadTaggedContent(in);
				break;

			case 62:
				dataType.loadTaggedContent(in);
				break;

			case 45:
				summaryFunction.loadTaggedContent(in);
				break;

			case 46:
				expression.loadTaggedContent(in.getSubStreamReader());
				break;

			case 70:
				filter.loadTaggedContent(in.getSubStreamReader());
				break;

			case 50:
			case 137:
				blankText.loadTaggedContent(in);
				break;

			// Each of these flag tags carries no payload of its own, and its presence sets the
			// flag to the opposite of its declared default.
			case 53:
				suppressZero.setValue(true);
				break;

			// suppressBlank defaults to true, so this tag is the only way a loaded cell ends up
			// with it false; wordWrap under tag 138 works the same way.
			case 61:
				suppressBlank.setValue(false);
				break;

			case 87:
				suppressIterant.setValue(true);
				break;

			case 59:
				rowExpression.setValue(true);
				break;

			case 81:
				commonCell.setValue(true);
				break;

			case 138:
				wordWrap.setValue(false);
				break;
				
			case 34:
				format.loadTaggedContent(in);
				break;

			case 58:
				formatOption.loadTaggedContent(in);
				break;

			case 28:
				// A tag 28 with no term before it creates and adds a new term, and any later tag
				// 28 overwrites that term's fieldID. For example, tags 29 (datasource 7) followed
				// by 28 (field 3) give one term with datasourceID 7 and fieldID 3.
				if (item == null) {
					item = (DReportExpression.DTerm) expression.getDefaultArrayItem();
					expression.add(item);
				}
				item.fieldID.setValue(in.getInt());
				item.kind.setValue(REPORT_EXPRESSION_TERM_KIND[2]);
				break;

			case 29:
				// Tag 29 always adds a new term, and that term becomes the one later tag 28 values
				// apply to.
				item = (DReportExpression.DTerm) expression.getDefaultArrayItem();
				item.datasourceID.setValue(in.getInt());
				item.kind.setValue(REPORT_EXPRESSION_TERM_KIND[2]);
				expression.add(item);
				break;

			case 38:
				leftMargin.loadTaggedContent(in);
				break;

			case 39:
				rightMargin.loadTaggedContent(in);
				break;

			case 128:
				htmlFormatted.loadTaggedContent(in);
				break;

			case 129:
				merge.loadTaggedContent(in);
				break;

			case 132: {
				int mergeGroupDsId = 0;
				int mergeGroupFieldId = 0;
				boolean isCellAutoMergeKey = false;
				TaggedReader stream = in.getSubStreamReader();
				while (stream.next()) {
					switch (stream.getCurrentTag()) {
					case 1:
						mergeGroupDsId = stream.getInt();
						break;

					case 2:
						mergeGroupFieldId = stream.getInt();
						break;

					case 3:
						cellAutoMergeKey.loadTaggedContent(stream.getStreamReader(3));
						isCellAutoMergeKey = true;
						break;
					}
				}
				
				// When the sub-stream has a nonzero field ID from tag 2 but no full key set under
				// tag 3, a single key item is built from tags 1 and 2. When tag 3 is present, tags
				// 1 and 2 are read but then ignored.
				if (!isCellAutoMergeKey && mergeGroupFieldId != 0) {
					// the value from old tag
					DReportFieldSet.DReportFieldSetItem fieldSetItem = (DReportFieldSet.DReportFieldSetItem) cellAutoMergeKey.getDefaultArrayItem();
					fieldSetItem.datasourceID.setValue(mergeGroupDsId);
					fieldSetItem.fieldID.setValue(mergeGroupFieldId);
					cellAutoMergeKey.add(fieldSetItem);
				}
				
				break;
			}

			case 82: {
				byte[] data = in.getRaw();
				// The payload must be exactly 16 bytes: the datasource int at offset 0, the field
				// int at offset 4 and the coefficient double at offset 8. A payload of any other
				// length leaves all three indent properties as they were.
				if (data.length != 16) {
					break;
				}

				indentDatasourceID.setValue(LittleEndian.getInt(data, 0));
				indentFieldID.setValue(LittleEndian.getInt(data, 4));
				indentCoef.setValue(LittleEndian.getDouble(data, 8));
				break;
			}

			case 141:
				summaryKeyFields.loadTaggedContent(in.getSubStreamReader());
				break;

			case 76:
				summaryCell.loadTaggedContent(in);
				break;

			case 103: {
				// The tag's presence turns inOneLine on; its inner tags 1 and 3 both load the
				// separator, and storing writes it back only as 1.
				inOneLine.setValue(true);
				TaggedReader stream = in.getStreamReader();
				while (stream.next()) {
					switch (stream.getCurrentTag()) {
					case 1:
					case 3:
						inOneLineSeparator.loadTaggedContent(stream);
						break;

					case 2:
						inOneLineDatasourceID.loadTaggedContent(stream);
						break;
					}
				}
				break;
			}

			case 104: {
				// The tag's presence turns genNo on.
				genNo.setValue(true);
				TaggedReader stream = in.getSubStreamReader();
				while (stream.next()) {
					switch (stream.getCurrentTag()) {
					// Inner tags 1 and 5 both load the separator, while storeTaggedContent writes
					// it back only under 1.
					case 1:
					case 5:
						genNoSeparator.loadTaggedContent(stream);
						break;

					case 2:
						genNoStart.loadTaggedContent(stream);
						break;

					case 3:
						genNoLevel.loadTaggedContent(stream);
						break;

					case 4:
						genNoGroup.loadTaggedContent(stream);
						break;

					case 6:
						genNoSepAtEnd.loadTaggedContent(stream);
						break;
					}
				}
				break;
			}
				
			default:
				super.loadTag(in);
			}
		}
	}

	@Override
	public void storeTaggedContent(int[] header, TaggedWriter out) throws IOException {
		// The base control's tags are written first, so the cell's own tags follow them in the
		// stream.
		super.storeTaggedContent(header, out);

		col.storeTaggedContentAs(12, out);
		colSpan.storeTaggedContentAs(10, out);
		rowSpan.storeTaggedContentAs(11, out);
		caption.storeTaggedContentAs(16, out);

		textOrientation.storeTaggedContentAs(37, out);

		summaryFunction.storeTaggedContentAs(45, out);
		// summaryCell, which defaults to -1, is written only when the summary function has the
		// value 5.
		if (summaryFunction.getValue() == 5) {
			summaryCell.storeTaggedContentAs(76, out);
		}

		// formula
		if (!expression.isEmpty()) {
			expression.storeTaggedContentAsNonEmptyStream(46, out);
		}
		// format and formatOption are written only together, and only when format is not at its
		// default, so tag 58 never appears in the output without tag 34.
		if (!format.isDefault()) {
			format.storeTaggedContentAs(34, out);
			formatOption.storeTaggedContentAs(58, out);
		}

        suppressZero.storeTaggedContentAs(53, out);
        suppressBlank.storeTaggedContentAs(61, out);
        suppressIterant.storeTaggedContentAs(87, out);
		blankText.storeTaggedContentAs(50, out);
		rowExpression.storeTaggedContentAs(59, out);

		dataType.storeTaggedContentAs(62, out);

		leftMargin.storeTaggedContentAs(38, out);
		rightMargin.storeTaggedContentAs(39, out);

		if (!filter.isEmpty()) {
			filter.storeTaggedContentAsNonEmptyStream(70, out);
		}

		commonCell.storeTaggedContentAs(81, out);

        // The 16-byte record is written only when the indent datasource is nonzero, using the same
        // offsets the loader reads.
        if (indentDatasourceID.getValue() != 0) {
            byte[] data = new byte[16];
            LittleEndian.setInteger(indentDatasourceID.getValue(), data, 0);
            LittleEndian.setInteger(indentFieldID.getValue(), data, 4);
            LittleEndian.setDouble(indentCoef.getValue(), data, 8);
            out.putRaw(82, data);
        }

        if (inOneLine.getValue()) {
			// The inner tags go into a separate buffer first, so that the group's prefix and the
			// tag 202 payload are written only if the buffer ended up non-empty.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			TaggedWriter stream = new TaggedWriter(data);
			inOneLineSeparator.storeTaggedContentAs(1, stream);
			inOneLineDatasourceID.storeTaggedContentAs(2, stream);
			stream.flush();
			if (data.size() != 0) {
				storeTaggedContentStreamPrefix(103, out);
				out.putRaw(202, data);
			}
		}

		// If genNo is true and the group is non-empty, the group goes under tag 104, with inner
		// tags matching the loader.
		if (genNo.getValue()) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			TaggedWriter stream = new TaggedWriter(data);
			genNoSeparator.storeTaggedContentAs(1, stream);
			genNoStart.storeTaggedContentAs(2, stream);
			genNoLevel.storeTaggedContentAs(3, stream);
			genNoGroup.storeTaggedContentAs(4, stream);
			genNoSepAtEnd.storeTaggedContentAs(6, stream);
			stream.flush();
			if (data.size() != 0) {
				storeTaggedContentStreamPrefix(104, out);
				out.putRaw(202, data);
			}
		}

		htmlFormatted.storeTaggedContentAs(128, out);

		merge.storeTaggedContentAs(129, out);
		
		// Tag 132 carries the first DReportFieldSetItem's datasource and field under tags 1 and 2,
		// plus the whole key set under tag 3. This matches the loader, which uses tag 3 when it is
		// present and otherwise builds one key from tags 1 and 2.
		if (!cellAutoMergeKey.isEmpty()) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			TaggedWriter stream = new TaggedWriter(data);
			ByteArrayOutputStream subData = new ByteArrayOutputStream();
			TaggedWriter subStream = new TaggedWriter(subData);
			cellAutoMergeKey.storeTaggedContent(subStream);
			subStream.flush();
			// add first item to both places
			for (DProperty p : cellAutoMergeKey.getProperties()) {
				if (p instanceof DReportFieldSet.DReportFieldSetItem) {
					DReportFieldSet.DReportFieldSetItem fieldSetItem = (DReportFieldSet.DReportFieldSetItem) p;
					fieldSetItem.datasourceID.storeTaggedContentAs(1, stream);
					fieldSetItem.fieldID.storeTaggedContentAs(2, stream);
					break;
				}
			}
			stream.putRaw(3, subData);
			stream.flush();
			if (data.size() != 0) {
				out.putRaw(132, data);
			}
		}
		
        wordWrap.storeTaggedContentAs(138, out);

		// Summary key fields are written only when a non-default summary function is set and the
		// set has at least one entry.
		if (!summaryFunction.isDefault() && !summaryKeyFields.isEmpty()) {
			summaryKeyFields.storeTaggedContentAsNonEmptyStream(141, out);
		}
	}

	/**
	 * Member names for the merge enum set declared in the last field.
	 */
	protected static final String[] CELL_AUTO_MERGE_SET = {
		"mergeIterantDown",
		"mergeIterantRight",
		"mergeBlank",
		"mergeCenter"
	};

	protected final DPropertyInt col = new DPropertyInt(this, "col", 32770);
	protected final DPropertyInt colSpan = new DPropertyInt(this, "colSpan", 32770, 1);
	protected final DPropertyInt rowSpan = new DPropertyInt(this, "rowSpan", 32770, 1);
	protected final DPropertyString caption = new DPropertyString(this, "caption", 2097154);
	protected final DPropertyEnum dataType = new DPropertyEnum(this, "dataType", 32768, 0, DATA_TYPE_VALUES, DATA_TYPE_NAMES);
	protected final DPropertyEnum format = new DPropertyEnum(this, "formatID", 32770, 0, FORMAT_VALUES, FORMAT_NAMES);
	/**
	 * formatOption is linked to this cell's own format and dataType properties.
	 */
	protected final DFormatOptions formatOption = new DFormatOptions(this, "formatOption", 2, format, dataType);
	protected final DPropertyEnum textOrientation = new DPropertyEnum(this, "textOrientation", 32768, REPORT_TEXT_ORIENTATION);

	protected final DPropertyEnum summaryFunction = new DPropertyEnum(this, "summaryFunction", 32768, 0, REPORT_SUMMARY_FUNCTION);
	protected final DReportExpression expression = new DReportExpression(this, "expression");

	protected final DReportDataFilter filter = new DReportDataFilter(this, "filter");
	protected final DPropertyString blankText = new DPropertyString(this, "blankText", 2097154);
	protected final DPropertyBool htmlFormatted = new DPropertyBool(this, "htmlFormatted", 32770);
	protected final DPropertyBool suppressZero = new DPropertyBool(this, "suppressZero", 32770, false);
	protected final DPropertyBool suppressIterant = new DPropertyBool(this, "suppressIterant", 32770, false);
	protected final DPropertyBool suppressBlank = new DPropertyBool(this, "suppressBlank", 32770, true);
	protected final DPropertyBool rowExpression = new DPropertyBool(this, "rowExpression", 32770, false);
	protected final DPropertyBool commonCell = new DPropertyBool(this, "commonCell", 32770, false);
	protected final DPropertyBool inOneLine = new DPropertyBool(this, "inOneLine", 32770, false);
	protected final DPropertyBool genNo = new DPropertyBool(this, "genNo", 32770);
	protected final DPropertyBool wordWrap = new DPropertyBool(this, "wordWrap", 32770, true);

	protected final DPropertyDouble leftMargin = new DPropertyDouble(this, "leftMargin", 2, 1.9);
	protected final DPropertyDouble rightMargin = new DPropertyDouble(this, "rightMargin", 2, 1.9);
	protected final DPropertyDouble indentCoef = new DPropertyDouble(this, "indentCoef", 2);
	protected final DPropertyDatasource indentDatasourceID = new DPropertyDatasource(this, "indentDatasourceID", 2);
	protected final DPropertyDatasource inOneLineDatasourceID = new DPropertyDatasource(this, "inOneLineDatasourceID", 2);
	protected final DPropertyInt indentFieldID = new DPropertyInt(this, "indentFieldID", 32770);
	/**
	 * A default of -1 matters because this value is stored only when the summary function equals
	 * 5.
	 */
	protected final DPropertyInt summaryCell = new DPropertyInt(this, "summaryCell", 32770, -1);
	protected final DPropertyInt genNoStart = new DPropertyInt(this, "genNoStart", 32770);
	protected final DPropertyInt genNoLevel = new DPropertyInt(this, "genNoLevel", 32770);
	protected final DPropertyInt genNoGroup = new DPropertyInt(this, "genNoGroup", 32770);
	protected final DPropertyString genNoSeparator = new DPropertyString(this, "genNoSeparator", 2097154);
	protected final DPropertyString genNoSepAtEnd = new DPropertyString(this, "genNoSepAtEnd", 2097154);
	protected final DPropertyString inOneLineSeparator = new DPropertyString(this, "inOneLineSeparator", 2097154);
	protected final DReportFieldSet summaryKeyFields = new DReportFieldSet(this, "summaryKeyFields");
	protected final DReportFieldSet cellAutoMergeKey = new DReportFieldSet(this, "cellAutoMergeKey");
	protected final DPropertyEnumSet merge = new DPropertyEnumSet(this, "merge", 131074, 0, CELL_AUTO_MERGE_SET);
}
