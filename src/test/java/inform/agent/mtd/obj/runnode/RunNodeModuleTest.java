/*
 * Tests DRunNodeModule in three ways: its tagged form with exec node, launch parameters, flags and
 * report components; parameters built from script arrays; and the pulling of server-script regions
 * out of module source. The module helper builds the input bytes, and with all false it gives the
 * bytes a store is expected to write back. The first test inserts a metabase node row so that the
 * text can name the exec node's type and title.
 */
package inform.agent.mtd.obj.runnode;

import static inform.agent.db.connect.MetabaseTest.*;
import static inform.agent.mtd.obj.Tagged.*;
import static org.junit.Assert.*;

import inform.adt.LittleEndian;
import inform.adt.taggedio.TaggedReader;
import inform.agent.mtd.nodes.Node;
import inform.agent.mtd.obj.DDatamodel;
import inform.agent.mtd.obj.DProperty;
import inform.agent.mtd.obj.DPropertyString;
import inform.agent.mtd.obj.report.DReportComponents;

import org.junit.Test;

public class RunNodeModuleTest {

	/**
	 * Returns the first module property of that class; Optional.get throws if the module holds
	 * none.
	 */
	static DProperty part(DRunNodeModule m, Class<?> cls) {
		return m.getProperties().stream().filter(cls::isInstance).findFirst().get();
	}

	/** A module: exec node 1001, launch parameters, flags, and a security component; all, or as a store writes it back. */
	static byte[] module(boolean all) throws Exception {
		byte[] components = bytes(w -> {
			// Security component entry: type 7, id 5, body item 1 with value 3, named "sec" by
			// 0x24 and closed by 0x37.
			w.putRaw(0x36, LittleEndian.intArrayToBinary(new int[] {7, 5, 0, 0, 0, 0, 0}, 7));
			w.putRaw(0xca, bytes(b -> b.putInt32(1, 3)));
			w.putString(0x24, "sec");
			w.putEmpty(0x37);
			if (all) {
				// A label governed by the security component; the module does not store controls.
				w.putRaw(0x6, LittleEndian.intArrayToBinary(new int[] {6, 10, 0, 0, 0, 0, 0}, 7));
				w.putRaw(0xca, bytes(b -> b.putInt32(154, 5)));
			}
		});
		return bytes(w -> {
			// Marker 1 with a 151 double gives exec node 1001, and marker 2 with a 202 body gives
			// the parameters, which stay as unknown tags. The empty tags in the loop are the
			// flags, written in the order 4, 5, 6, 8, 7 because that is the order a store
			// produces.
			w.putEmpty(150);
			w.putEmpty(1);
			w.putDouble(151, 1001);
			w.putEmpty(2);
			w.putRaw(202, bytes(b -> b.putString(1, "from")));
			for (int tag : new int[] {4, 5, 6, 8, 7})
				w.putEmpty(tag);
			if (all)
				w.putRaw(99, new byte[] {1, 2});
			// The report components list sits in the 0xca item after marker 0x38.
			w.putEmpty(0x38);
			w.putRaw(0xca, components);
		});
	}

	@Test
	public void binaryAndTextForm() throws Exception {
		byte[] all = module(true);
		// After Tagged's own metabase setting.
		useMetabase(false);
		// Node 1001 of the external-files type lets the text print the exec node as external
		// files: files.
		sql("insert into MTD_NODES values (1001, ?, 'files', null)", Node.TYPE_EXT_FILES);
		DRunNodeModule m = new DRunNodeModule();
		m.loadTaggedContent(new TaggedReader(all));
		assertEquals("{\n\texecNode: 1001/*external files: files*/,\n\tstoreParams: false,\n\taskParams: false,"
				+ "\n\tlaunchInNewClient: true,\n\tlaunchInNewForm: true,\n\taskPermission: true,"
				+ "\n\tparameters: {\n\t\tunknownTags: [ { tag: 1, data: \"66726f6d\" } ]\n\t},"
				+ "\n\tunknownTags: [ { tag: 99, data: \"0102\" } ]\n}", text(m, 0));
		// The label's access rights name the module's security component.
		String components = text(part(m, DReportComponents.class), 0);
		assertTrue(components, components.contains("sec: MtdScriptModule.DSecurityComponent({\n\t\tid: 5,\n\t\tscriptName: \"sec\""));
		assertTrue(components, components.contains("accessRights: 5/*DSecurityComponent [sec]*/"));
		// The unknown tag stays in memory only, and the label is left out.
		assertArrayEquals(module(false), bytes(m::storeTaggedContent));
	}

	@Test
	public void parametersFromScript() throws Exception {
		DRunNodeModule a = new DRunNodeModule(), b = new DRunNodeModule();
		// Each array item gives a name, a type and an optional value string. The integer value '7'
		// is printed as 7, the Date keeps its string, and a missing value prints as null.
		a.createParametersJavaScriptObject(js("[{name: 'n', type: 'integer', value: '7'}, {name: 'd', type: 'Date', value: '01.02.2024'},"
				+ " {name: 's', type: 'String'}]"), null);
		String text = "{\n\tdatamodel: {\n\t\tparameters: {\n\t\t\tn: 7,\n\t\t\td: \"01.02.2024\",\n\t\t\ts: null\n\t\t}\n\t}\n}";
		assertEquals(text, text(a, 0));
		// A DParameters is copied; an array replaces the parameters; anything else changes nothing.
		b.createParametersJavaScriptObject(((DDatamodel)part(a, DDatamodel.class)).getParameters(), null);
		a.createParametersJavaScriptObject(js("[{name: 'x', type: 'Null'}]"), null);
		a.createParametersJavaScriptObject("text", null);
		assertEquals(text, text(b, 0));
		assertEquals("{\n\tdatamodel: {\n\t\tparameters: {\n\t\t\tx: null\n\t\t}\n\t}\n}", text(a, 0));
		// A type the parser rejects, a missing name, and a name given twice each throw
		// IllegalArgumentException.
		for (String bad : new String[] {"[{name: 'n', type: 'Long'}]", "[{type: 'String'}]", "[{name: 'n', type: 'Null'}, {name: 'n', type: 'Null'}]"}) {
			assertThrows(bad, IllegalArgumentException.class, () -> a.createParametersJavaScriptObject(js(bad), null));
		}
	}

	@Test
	public void scriptRegions() throws Exception {
		// The anonymous subclass exposes the recorded offsets as an int array for the assertion.
		var dsl = new DslRuntimeRunNodeModule(null, null, null, 1, Node.TYPE_RUN_NODE, "m",
				"x();\n//#region SERVER SCRIPT\nf();\n//#endregion SERVER SCRIPT\n//#region SERVER\ny();\n  //#region \tSERVER SCRIPT  \r\ng();") {
			int[] offsets() {
				return offsets.toArray();
			}
		};
		// evaluate gathers the code of each SERVER SCRIPT region into the server module's script
		// property: f(); from a closed region and g(); from one left open to the end. The plain
		// SERVER region and code outside regions are skipped, and the opening marker may carry
		// leading spaces, a tab and a trailing carriage return. The offsets 3 and 8 are the
		// 1-based source lines where f(); and g(); stand.
		dsl.evaluate(null);
		assertEquals("f();\ng();\n", ((DPropertyString)dsl.serverModule.getProperties().stream()
				.filter(p -> "script".equals(p.name)).findFirst().get()).getValue());
		assertArrayEquals(new int[] {3, 8}, dsl.offsets());
	}
}
