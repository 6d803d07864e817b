/*
 * An integer property that refers to a component by its id. Script input may be a component, a
 * script object with an id field, or a plain value, and each is reduced to the id. Text output
 * writes the number and then, when the nearest container finds the component, a comment with its
 * description and script name.
 */
package inform.agent.mtd.obj;

import inform.adt.Strings;

import org.mozilla.javascript.ScriptableObject;

public class DPropertyComponent extends DPropertyInt {
    public DPropertyComponent(DProperty object, String name) {
        // 32770 is 0x8002, so bit 2 is set and the default id 0 is skipped when storing.
        super(object, name, 32770, 0);
    }

    public void loadScriptValue(Object obj) {
        if (obj instanceof  DComponent) {
            value = ((DComponent)obj).id.value;
        } else if (obj instanceof ScriptableObject && ((ScriptableObject)obj).has("id", (ScriptableObject) obj)) {
            // Only the id field is handed on, so a script object is stored by its id alone.
            super.loadScriptValue(((ScriptableObject)obj).get("id", (ScriptableObject) obj));
        } else {
            super.loadScriptValue(obj);
        }
    }

    public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) {
        DComponentContainer componentContainer = null;
        // Climbs the owner chain to the first container, either an owner itself or a component's
        // owner.
        for (DProperty object = this.object; object != null; object = object.object) {
            if (object instanceof DComponentContainer) {
                componentContainer = (DComponentContainer) object;
                break;
            }
            if (object instanceof DComponent) {
                DComponent owner = ((DComponent) object).getOwner();
                if (owner instanceof DComponentContainer) {
                    componentContainer = (DComponentContainer) owner;
                    break;
                }
            }
        }
        // The number is written without a comma, so the description comment can follow it before
        // the comma is added.
        super.storeTextContent(textOptions, out, level, false);
        // Without a container or a match, only the bare number appears.
        NonVisualComponent component = (componentContainer != null) ? componentContainer.findComponent(value, componentClass) : null;
        if (component != null) {
            out.append("/*").append(component.getDescription());
            if (!Strings.isVoid(component.scriptName.value)) {
                out.append(" [").append(component.scriptName.value).append(']');
            }
            out.append("*/");
        }
        addComma(out, needComma);
        return 1;
    }

    protected Class componentClass = null;
}
