/*
 * Holds a list of data model fields, created from script values, from assignment of another list
 * of the same class, or as a blank default element. Every path creates each field with this list
 * as its parent.
 */
package inform.agent.mtd.obj;

/**
 * Array of data model fields
 */
public class DPropertyFields extends DArray {
    public DPropertyFields(DProperty object, String name) {
        super(object, name, 2);
    }

    public DProperty loadScriptArrayItem(Object obj) {
        DPropertyDatamodelField field = new DPropertyDatamodelField(this);
        field.loadScriptValue(obj);
        return field;
    }

    /**
     * Copies are appended after any existing fields; source elements of other classes are skipped.
     */
    protected void doAssign(DItem source) {
        if (checkAssignType(source, this.getClass())) {
            for (DProperty sourceProperty: ((DPropertyFields)source).properties){
                if (checkAssignType(sourceProperty, DPropertyDatamodelField.class)) {
                    DPropertyDatamodelField sourceItem = (DPropertyDatamodelField) sourceProperty;
                    DPropertyDatamodelField item = new DPropertyDatamodelField(this);
                    item.assign(sourceItem);
                    properties.add(item);
                }
            }
        }
    }

    public DProperty getDefaultArrayItem() {
        return new DPropertyDatamodelField(this);
    }
}
