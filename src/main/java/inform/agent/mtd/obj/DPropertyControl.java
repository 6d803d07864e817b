/*
 * An integer property that refers to a form control by its id. Script input may be a control, a
 * script object with an id field, or a plain value, and each is reduced to the id. In text output,
 * a control with a script name is shown by that name, either in place of the number or, under bit
 * 1024, as a comment after it.
 */
package inform.agent.mtd.obj;

import inform.adt.Strings;

import org.mozilla.javascript.ScriptableObject;

/**
 * Reference to the form control
 */
public class DPropertyControl extends DPropertyInt {
    public DPropertyControl(DProperty object, String name) {
        this(object, name, 0);
    }

    public DPropertyControl(DProperty object, String name, int propOption) {
        // Bits 0x8000 and 2 are added to any caller options, so a zero id is skipped when storing.
        super(object, name, propOption | 0x8000 | 2, 0);
    }

    public void loadScriptValue(Object obj) {
        if (obj instanceof  DFormControl) {
            value = ((DFormControl)obj).id.value;
        } else if (obj instanceof ScriptableObject && ((ScriptableObject)obj).has("id", (ScriptableObject) obj)) {
            super.loadScriptValue(((ScriptableObject)obj).get("id", (ScriptableObject) obj));
        } else {
            super.loadScriptValue(obj);
        }
    }

    protected String getComment() {
        // Under 1024 the number stays in the output and the control's script name becomes its
        // comment.
        if (checkPropOptions(1024)) {
            DComponentContainer componentContainer = getComponentContainer();
            DControl control = (componentContainer != null) ? componentContainer.findControl(value) : null;
            if (control != null && !Strings.isVoid(control.scriptName.value)) {
                return control.scriptName.value;
            }
        }
        return super.getComment();
    }

    public int storeTextContent(int textOptions, StringBuilder out, int level, boolean needComma) {
        // Without 1024, a named control is written as its script name instead of the number.
        if (!checkPropOptions(1024)) {
            DComponentContainer componentContainer = getComponentContainer();
            DControl control = (componentContainer != null) ? componentContainer.findControl(value) : null;
            if (control != null && !Strings.isVoid(control.scriptName.value)) {
                addComma(textContentAddPropName(textOptions, out, level, name, control.scriptName.value), needComma);
                return 1;
            }
        }
        // Falls back to the numeric form when no container or control is found, or when the
        // control has no script name.
        return super.storeTextContent(textOptions, out, level, needComma);
    }
}
