/*
 * Packs three values into a 6-byte little-endian raw header and unpacks them again. The brace
 * count takes bytes 0 to 3, kind takes byte 4 and operator takes byte 5. Loading reads the raw
 * block at the same offsets, so it needs at least 6 bytes.
 */
package inform.agent.mtd.obj;

import inform.adt.LittleEndian;
import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;

import java.io.IOException;

public class DTagTermHeader extends DObject {
	
	public DTagTermHeader(DProperty object, String name) {
		super(object, name, 2);
	}

	public void loadTaggedContent(TaggedReader in) throws IOException {
		byte [] header = in.getRaw();
		int offset = 0;
		braceCount.value = LittleEndian.getInt(header, offset);
		offset += 4;
		kind.value = LittleEndian.getByte(header, offset);
		offset++;
		operator.value = LittleEndian.getByte(header, offset);
	}

	@Override
	public void storeTaggedContentAs(int tag, TaggedWriter out)
			throws IOException {
		byte [] header = new byte [6];
		int offset = 0;
		LittleEndian.setInteger(braceCount.value, header, offset);
		offset += 4;
		// Only the low 8 bits of kind and operator are kept, so a value of 257 is stored and
		// reloaded as 1.
		LittleEndian.setByte((byte)(kind.value & 0xFF), header, offset);
		offset++;
		LittleEndian.setByte((byte)(operator.value & 0xFF), header, offset);
		out.putRaw(tag, header);
	}

	@Override
	public boolean isDefault() {
		// The header counts as default only when each storable property is at its default;
		// non-storable properties are ignored.
		for (DProperty p : properties) {
			if (!p.isDefault() && p.isStorable())
				return false;
		}
		return true;
	}
	
	protected final DPropertyInt braceCount = new DPropertyInt(this,
			"braceCount",
			32770);
	protected final DPropertyEnum kind = new DPropertyEnum(this,
			"kind",
			131072,
			FIELD_EXPRESSION_TERM_KIND);
	protected final DPropertyEnum operator = new DPropertyEnum(this,
			"operator",
			131072,
			FIELD_EXPRESSION_TERM_OPERATOR);
}
