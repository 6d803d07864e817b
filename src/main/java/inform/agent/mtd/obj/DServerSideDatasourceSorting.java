package inform.agent.mtd.obj;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

/**
 * The sort fields of a datasource. Its stream holds each field as tag 43 followed by an empty
 * 44 (ascending) or 45 (descending), and an empty tag 1 when the sorting is custom.
 */
public class DServerSideDatasourceSorting extends DArray {
	public DServerSideDatasourceSorting(DProperty object, String name) {
		super(object, name, 2);
	}

	public DProperty getDefaultArrayItem() {
		return new DDatasourceSortField(this);
	}

	public void load(TaggedReader in, DPropertyBool customSort) throws IOException {
		// Tags 44 and 45 set the direction of the last field read under tag 43. Before any field
		// they are ignored.
		DDatasourceSortField field = null;
		while (in.next()) {
			switch (in.getCurrentTag()) {
				case 1:
					customSort.setValue(true);
					break;
				case 43:
					field = new DDatasourceSortField(this);
					field.fieldId.loadTaggedContent(in);
					properties.add(field);
					break;
				case 44:
				case 45:
					if (field != null) {
						// Example: 44 gives direction 0 (ascending) and 45 gives 1 (descending).
						field.direction.setValue(in.getCurrentTag() - 44);
					}
					break;
			}
		}
	}

	/**
	 * Written as a marker plus a 202 item; nothing when there are no fields and the sorting is not
	 * custom.
	 */
	public void storeAs(int tag, TaggedWriter out, DPropertyBool customSort) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		TaggedWriter stream = new TaggedWriter(data);
		if (customSort.getValue()) {
			stream.putEmpty(1);
		}
		for (DProperty p : properties) {
			if (p instanceof DDatasourceSortField) {
				DDatasourceSortField field = (DDatasourceSortField)p;
				stream.putInt32(43, field.fieldId.getValue());
				// Any direction other than 1 is written as ascending (44).
				stream.putEmpty(field.direction.getValue() == 1 ? 45 : 44);
			}
		}
		stream.flush();
		// An empty stream means no custom flag and no fields, so neither the prefix nor the 202
		// item is written.
		if (data.size() != 0) {
			storeTaggedContentStreamPrefix(tag, out);
			out.putRaw(202, data);
		}
	}
}
