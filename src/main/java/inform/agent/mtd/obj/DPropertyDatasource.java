/*
 * An integer property that refers to a datasource by its id. In text output it adds a comment
 * naming the datasource, built from the datasource's description or node name and its script name.
 */
package inform.agent.mtd.obj;

import inform.adt.Strings;
import inform.agent.mtd.MtdEngine;

/**
 * Reference to the datasource
 */
public class DPropertyDatasource extends DPropertyInt {
    public DPropertyDatasource(DProperty object, String name) {
        this(object, name, 32770);
    }

    public DPropertyDatasource(DProperty object, String name, int propOptions) {
        // Bits 0x8002 are added to any caller options, so a zero id is skipped when storing.
        super(object, name, 0x8002 | propOptions);
    }

    protected String getComment() {
        // Zero adds no comment, and -1 is reported as "parameters" rather than looked up.
        if (value == 0) {
            return null;
        }
        if (value == -1) {
            return "parameters";
        }
        DComponentContainer componentContainer = getComponentContainer();
        DDatasource datasource = (componentContainer != null) ? componentContainer.findDatasource(value) : null;
        if (datasource != null) {
            String caption = datasource.description.value;
            if (Strings.isVoid(caption)) {
                // Without a description, the node name comes from searchNode, or from tableNode
                // when searchNode is 0.0.
                caption = MtdEngine.tryGetNodeName((datasource.searchNode.value == 0.0) ? datasource.tableNode.value : datasource.searchNode.value);
            }
            // With caption "Orders" and script name "ds1" the comment reads "Orders [ds1]"; with
            // no caption it reads " [ds1]".
            if (!Strings.isVoid(datasource.scriptName.value)) {
                if (Strings.isVoid(caption)) {
                    caption = "";
                }
                return caption + " [" + datasource.scriptName.value + "]";
            } else if (!Strings.isVoid(caption)) {
                return caption;
            }
        }
        // Reached when the datasource is not found or has neither a caption nor a script name.
        return "???";
    }
}
