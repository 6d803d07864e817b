/*
 * Describes a server-side datasource component: table and search nodes, parameters, sorting,
 * record locking, the fields it returns, a relation map and nested child datasources. readTag
 * decodes one tag at a time into these properties, and storeAsBinary writes them back. Parameters,
 * the relation and each child are written as nested tagged streams, each placed after a marker or
 * header tag. Children read from the stream get a back-reference in parentDatasource.
 */
package inform.agent.mtd.obj;

import inform.adt.LittleEndian;
import inform.adt.collections.IntegerList;
import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

public class DServerSideDatasource extends DServerSideComponent {
	
	public DServerSideDatasource() {
		this.dsl = "MtdServer.datasource";
	}
	
	protected void readTag(int tag, TaggedReader in) throws IOException {
		switch (tag) {
		// Tags 40, 41, 42 and 50 are empty markers: skip moves past the marker so the value or
		// nested stream that follows can be read, mirroring the putEmpty calls in storeAsBinary.
		case 40:
			in.skip();
			tableNode.setValue(in.getDouble());
			break;
		case 41:
			in.skip();
			searchNode.setValue(in.getDouble());
			break;
		case 42:
			in.skip();
			parameters.loadTaggedContent(in.getStreamReader());
			break;
		case 43:
			DDatasourceSortField sortField = new DDatasourceSortField(this);
			sorting.add(sortField);
			sortField.fieldId.loadTaggedContent(in);
			// the tag following a sort field gives its direction
			switch (in.getNextTag()) {
			case 44:
				sortField.direction.setValue(0);
				break;
			case 45:
				sortField.direction.setValue(1);
				break;
			}
			break;
		case 46:
			// Tag 46 is written only when kind is 1, and tag 47 then carries the value again.
			kind.setValue(1);
			break;
		case 47:
			kind.loadTaggedContent(in);
			break;
		case 48:
			blobReceiving.loadTaggedContent(in);
			break;
		case 49:
			lockRecords.loadTaggedContent(in);
			break;
		case 50:
			in.skip();
			relation.loadTaggedContent(in.getStreamReader());
			break;
		case 51:
			// Only datasource children are kept; a component of any other type is dropped.
			DServerSideComponent child = createComponentFromStream(in.getStreamReader(51));
			if (child instanceof DServerSideDatasource) {
				components.add(child);
				((DServerSideDatasource)child).parentDatasource = this;
			}
			break;
		case 52:
			sorting.load(in.getSubStreamReader(), customSort);
			break;
		case 53:
			dataLinkId.loadTaggedContent(in);
			break;
		case 54:
			// Bind type 2 carries a date and bind type 3 carries a field id; storeAsBinary writes
			// tag 54 or 55 from the same bind type.
			actualPoint.bindType.setValue(2); 
			actualPoint.date.setValue(in.getDouble());
			break;
		case 55:
			actualPoint.bindType.setValue(3);
			actualPoint.fieldId.setValue(in.getInt());
			break;
		case 57:
			nullSortType.loadTaggedContent(in);
			break;
		case 58:
			skipLockedRecords.loadTaggedContent(in);
			break;
		case 59:
			returnedFields.clear();
			// The payload is packed 4-byte little-endian ints, so 12 bytes give three fields, and
			// leftover bytes short of 4 are ignored. Earlier entries are cleared first.
			byte [] fieldsData = new byte [in.getCurrentTagSize()];
			in.getRaw(fieldsData, fieldsData.length);
			for (int i = 0, cnt = fieldsData.length/4; i < cnt; i++) {
				DPropertyInt field = new DPropertyInt(this, null, 32);
				field.setValue(LittleEndian.getInt(fieldsData, 4*i));
				returnedFields.add(field);
			}
			break;
		default :
			// Any other tag is kept as an unhandled item loaded from the stream.
			addUnhandled().loadTaggedContent(in);
		}
	}

	public void storeTaggedContent(TaggedWriter out) throws IOException {
		storeAsBinary(out);
	}
	
	@Override
	protected void storeAsBinary(TaggedWriter out) throws IOException {
		if (!scriptName.isEmpty())
			scriptName.storeTaggedContentAs(20, out);
		title.storeTaggedContentAs(21, out);
		if (kind.getValue() == 1)
			out.putEmpty(46);
		kind.storeTaggedContentAs(47, out);
		// A zero table node writes nothing, not even the marker.
		if (tableNode.getValue() != 0) {
			out.putEmpty(40);
			out.putDouble(151, tableNode.getValue());
		}
		// Search node and parameters are written only when the search node is nonzero and differs
		// from the table node. For example, table 5 and search 5 write neither, so parameters are
		// emitted only in this branch.
		if (tableNode.getValue() != searchNode.getValue() && searchNode.getValue() != 0) {
			out.putEmpty(41);
			out.putDouble(151, searchNode.getValue());
			// Parameters are serialized into a buffer first so they can follow the marker as one
			// raw block under tag 202.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			TaggedWriter stream = new TaggedWriter(data);
			parameters.storeTaggedContent(stream);
			stream.flush();
			out.putEmpty(42);
			out.putRaw(202, data);
		}	
		dataLinkId.storeTaggedContentAs(53, out);
		nullSortType.storeTaggedContentAs(57, out);
		sorting.storeAs(52, out, customSort);
		blobReceiving.storeTaggedContentAs(48, out);
		lockRecords.storeTaggedContentAs(49, out);
		skipLockedRecords.storeTaggedContentAs(58, out);
		switch (actualPoint.bindType.getValue()) {
		case 2:
			out.putDouble(54, actualPoint.date.getValue());
			break;
		case 3:
			out.putInt32(55, actualPoint.fieldId.getValue());
			break;
		}
		// Only DPropertyInt entries are collected, and tag 59 is omitted when none exist.
		if (!returnedFields.getProperties().isEmpty()) {
			IntegerList list = new IntegerList(2);
			for (DProperty property : returnedFields.getProperties()) {
				if (property instanceof DPropertyInt) {
					list.add(((DPropertyInt)property).getValue());
				}
			}
			if (!list.empty())
				out.putIntArray(59, list.toArray());
		}
		if (!relation.getProperties().isEmpty()) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			TaggedWriter stream = new TaggedWriter(data);
			relation.storeTaggedContent(stream);
			stream.flush();
			// The marker is written only if the relation actually produced bytes.
			if (data.size() > 0) {
				out.putEmpty(50);
				out.putRaw(202, data);
			}
		}
		if (!components.getProperties().isEmpty()) {
			// Each child datasource is stored recursively into its own buffer, then written as a
			// header under tag 51 and a body under tag 202. This is the form readTag case 51 reads
			// back. Children that produce no bytes are skipped.
			for (DProperty property : components.getProperties()) {
				if (property instanceof DServerSideDatasource) {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					TaggedWriter stream = new TaggedWriter(data);
					DServerSideDatasource ds = (DServerSideDatasource) property; 
					ds.storeAsBinary(stream);
					stream.flush();
					if (data.size() > 0) {
						out.putRaw(51, ds.createHeaderData());
						out.putRaw(202, data);
					}
				}
			}
		}
		out.flush();
	}
	
	public boolean isTextNameStorable() {
		return !scriptName.isEmpty();
	}
	
	@Override
	public StringBuilder storeTextName(StringBuilder out) {
		// The script name takes precedence; only when it is empty does the inherited text name
		// apply.
		if (scriptName.isEmpty())
			return super.storeTextName(out);
		return out.append(scriptName.value);
	}

	public int getComponentType() {
		return 1102;
	}

	protected final DPropertyMetadataNode tableNode = new DPropertyMetadataNode(this,
			"tableNode",
			0);
	protected final DPropertyNodeRef searchNode = new DPropertyNodeRef(this,
			"searchNode",
			2);
	protected final DParametersMap parameters = new DParametersMap(this,
			"MtdServer");
	protected final DServerSideDatasourceSorting sorting = new DServerSideDatasourceSorting(this,
			"sorting");
	protected final DPropertyBool customSort = new DPropertyBool(this,
			"customSort",
			512,
			false);
	protected final DPropertyEnum nullSortType = new DPropertyEnum(this,
			"nullSortType",
			32770,
			DATAMODEL_NULL_SORT_KIND_NAMES);
	protected final DPropertyEnum kind  = new DPropertyEnum(this,
			"kind",
			32770,
			DATASOURCE_SCLOLLABLE_KIND_NAMES);
	protected final DPropertyInt blobReceiving = new DPropertyInt(this,
			"blobReceiving",
			32770);
	protected final DPropertyBool lockRecords = new DPropertyBool(this, 
			"lockRecords", 
			4098);
	protected final DPropertyBool skipLockedRecords = new DPropertyBool(this, 
			"skipLockedRecords", 
			4098);
	protected final DRelationMap relation = new DRelationMap(this, 
			"relation", 
			2);
	protected final DServerSideComponents components = new DServerSideComponents(this,
			"children");
	protected final DPropertyInt dataLinkId = new DPropertyInt(this,
			"dataLinkId",
			32770);
	protected final DActualPoint actualPoint = new DActualPoint(this,
			"actualPoint");
	protected final DArray returnedFields = new DArray(this, 
			"returnedFields", 
			2);

	/**
	 * Set in readTag for each child datasource loaded from tag 51.
	 */
	protected DServerSideDatasource parentDatasource;
}
