/*
 * Report line control (type 0x02) that adds word wrap, line alignment, output area, title-page and
 * access-rights settings to the base control. storeTaggedContent writes the base children first,
 * then value tags, then an 0x82 marker with a nested 0xca stream holding outputArea and
 * titleFPage. loadTaggedContent accepts these tags in any order and hands every other tag to the
 * base loadTag.
 */
package inform.agent.mtd.obj.report;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DPropertyBool;
import inform.agent.mtd.obj.DPropertyEnum;

import java.io.IOException;

public class DReportControlLine extends DReportControl {

	public DReportControlLine() {
		this(0, 0);
	}

	public DReportControlLine(int id, int options) {
		super(0x02, id, options);
	}

	@Override
	public void loadTaggedContent(TaggedReader sr) throws IOException {
		int tag;
		// The loop stops when getNextTag returns 0.
		while ((tag = sr.getNextTag()) != 0) {
			switch (tag) {
			case 0x82: {
				// The 0x82 marker carries no payload of its own; the extension fields sit in the
				// following 0xca stream, and tags other than 0x18 and 0x19 inside it are ignored.
				sr.skip();
				for (TaggedReader inExt = sr.getStreamReader(0xca); inExt.next();) {
					switch (inExt.getCurrentTag()) {
					case 0x18:
						outputArea.loadTaggedContent(inExt);
						break;
					case 0x19:
						titleFPage.loadTaggedContent(inExt);
						break;
					}
				}
				break;
			}
			case 0x8e: {
				// Only the tag's presence counts here: seeing 0x8e sets "tableWidth" without
				// reading any value.
				lineAlign.setValue("tableWidth");
				break;
			}
			case 0x8f: {
				// Likewise, the mere presence of 0x8f sets wordWrap to true.
				wordWrap.setValue(true);
				break;
			}
			case 0x9a: {
				accessRights.loadTaggedContent(sr);
				break;
			}
			default:
				super.loadTag(sr);
				break;
			}
		}
	}

	@Override
	public void storeTaggedContent(int[] hdr, TaggedWriter sw) throws IOException {
		super.storeTaggedContent(hdr, sw);
		lineAlign.storeTaggedContentAs(0x8e, sw);
		wordWrap.storeTaggedContentAs(0x8f, sw);
		accessRights.storeTaggedContentAs(0x9a, sw);
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		TaggedWriter writer = new TaggedWriter(bs);
		outputArea.storeTaggedContentAsStream(0x18, writer);
		titleFPage.storeTaggedContentAsStream(0x19, writer);
		writer.flush();
		sw.putEmpty(0x82);
		sw.putRaw(0xCA, bs);
	}

	protected final DPropertyBool wordWrap = new DPropertyBool(this, "wordWrap", 0x8002, false); // 32770
	protected final DPropertyEnum lineAlign = new DPropertyEnum(this, "lineAlign", 0x20002, 0, null, REPORT_LINE_ALIGN_NAMES, REPORT_LINE_ALIGN_TITLES);
	protected final DPropertyEnum outputArea = new DPropertyEnum(this, "outputArea", 0x20002, 0, null, REPORT_OUTPUT_AREA_NAMES, REPORT_OUTPUT_AREA_TITLES);
	protected final DPropertyEnum titleFPage = new DPropertyEnum(this, "titleFPage", 0x20002, 0, null, REPORT_TITLE_PAGES_NAMES, REPORT_TITLE_PAGES_TITLES);
}
