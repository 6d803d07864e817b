/*
 * Models a run-node module: a node reference to execute, launch bindings, five launch flags and a
 * set of child components, kept alongside a script property and a data model. loadTaggedContent
 * and storeTaggedContent convert these to and from a tagged stream, and each flag is written only
 * when it differs from its default. The lookup methods search the components or the data model by
 * numeric id, and createParametersJavaScriptObject copies script-side parameter values into the
 * data model's parameters.
 */
package inform.agent.mtd.obj.runnode;

import inform.adt.taggedio.TaggedReader;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.mtd.obj.DComponent;
import inform.agent.mtd.obj.DComponentContainer;
import inform.agent.mtd.obj.DControl;
import inform.agent.mtd.obj.DDatamodel;
import inform.agent.mtd.obj.DDatasource;
import inform.agent.mtd.obj.DLaunchBindings;
import inform.agent.mtd.obj.DParameters;
import inform.agent.mtd.obj.DProperty;
import inform.agent.mtd.obj.DPropertyBool;
import inform.agent.mtd.obj.DPropertyNodeRef;
import inform.agent.mtd.obj.DPropertyString;
import inform.agent.mtd.obj.NonVisualComponent;
import inform.agent.mtd.obj.report.DReportComponents;

import java.io.IOException;
import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

public class DRunNodeModule extends DComponent implements DComponentContainer {

    /**
     * Конструктор объекта, описывающего модуль узла запуска
     */
    public DRunNodeModule() {
        super(false);
        script.setScriptable(false);
    }

    @Override
    public void loadTaggedContent(TaggedReader in) throws IOException {
        while (in.next()) {
            switch (in.getCurrentTag()) {
                case 1: {
                    in.skip();
                    // The value is not inside tag 1 itself. The empty tag 1 is skipped, and
                    // execNode is read as a double from the tag 151 after it, which is the pair
                    // storeTaggedContent writes.
                    execNode.setValue(in.getDouble(151));
                    break;
                }
                case 2:
                    parameters.loadTaggedContent(in.getSubStreamReader());
                    break;
                case 4:
                    // Tags 4 and 5 carry no data; their presence turns off a flag that defaults to
                    // true. Tags 6 to 8 turn on flags that default to false.
                    storeParams.setValue(false);
                    break;
                case 5:
                    askParams.setValue(false);
                    break;
                case 6:
                    launchInNewClient.setValue(true);
                    break;
                case 7:
                    askPermission.setValue(true);
                    break;
                case 8:
                    launchInNewForm.setValue(true);
                    break;
                // storeTaggedContent always writes an empty tag 150 first, and on load nothing is
                // read for it.
                case 150:
                    // не грузим параметры !
                    break;
                // The components that storeTaggedChildren writes: marker 0x38, then their 0xCA
                // stream.
                case 0x38:
                    in.skip();
                    components.loadTaggedContent(in.getStreamReader(0xca), this, null);
                    break;
                default: {
                    // Unrecognised tags are kept through addUnhandled rather than dropped.
                    addUnhandled().loadTaggedContent(in);
                }
            }
        }
    }

    /**
     * Сохранение настроечной информации
     *
     * @param out ссылка на выходной поток
     */
    @Override
    public void storeTaggedContent(TaggedWriter out) throws IOException {
        out.putEmpty(150);
        out.putEmpty(1);
        out.putDouble(151, execNode.getValue());
        parameters.storeTaggedContentAsNonEmptyStream(2, out);
        // Only non-default flag values are written, so a module with all defaults emits none of
        // tags 4 to 8. Tag 8 comes before 7 here, which works because the loader ignores tag
        // order.
        if (!storeParams.getValue()) {
            out.putEmpty(4);
        }
        if (!askParams.getValue()) {
            out.putEmpty(5);
        }

        if (launchInNewClient.getValue()) {
            out.putEmpty(6);
        }
        if (launchInNewForm.getValue()) {
            out.putEmpty(8);
        }
        if (askPermission.getValue()) {
            out.putEmpty(7);
        }
        DReportComponents.storeTaggedChildren(this, out);
    }


    @Override
    public ArrayList<DComponent> getChildren() {
        // The local list shadows the components field, so the loop refers to this.components
        // explicitly.
        ArrayList<DComponent> components = new ArrayList<>();
        for (DProperty p : this.components.getProperties()) {
            // A property is skipped when it is not storable, or when checkPropOptions(2) holds and
            // it is still at its default. Controls are excluded as well.
            if (p.isStorable() && !(p.checkPropOptions(2) && p.isDefault())) {
                if (p instanceof DComponent && !((DComponent) p).isControl()) {
                    components.add((DComponent) p);
                }
            }
        }
        return components;
    }

    @Override
    public NonVisualComponent findComponent(int id, Class componentClass) {
        NonVisualComponent component = components.findComponent(id);
        // A component found by id is returned only if no class is given or it is an instance of
        // that class; otherwise the result is null, as if it were not found.
        return component != null && (componentClass == null || componentClass.isInstance(component)) ? component : null;
    }

    @Override
    public DControl findControl(int id) {
        // Linear scan: the first control with a matching id is returned, or null if there is none.
        for (DProperty p : components.getProperties()) {
            if (p instanceof DControl && ((DControl) p).getId().getValue() == id) {
                return (DControl) p;
            }
        }
        return null;
    }

    @Override
    public DDatasource findDatasource(int id) {
        for (DProperty p : datamodel.getProperties()) {
            if (p instanceof DDatasource && ((DDatasource) p).getId().getValue() == id) {
                return (DDatasource) p;
            }
        }
        return null;
    }

    /***
     * Создание JavaScript объекта по параметрам модуля
     */
    public void createParametersJavaScriptObject(Object jsParameters, ArrayList<DProperty> publicIds) {
        DParameters parameters = datamodel.getParameters();
        assert (parameters != null);

        // Any value other than a DParameters or a script array, null included, leaves the
        // parameters unchanged.
        if (jsParameters instanceof DParameters) {
            parameters.assign((DParameters) jsParameters);

        } else if (jsParameters instanceof NativeArray) {
            parameters.loadScriptValue(jsParameters);
        }
    }


    /**
     * Скрипт модуля
     */
    private final DPropertyString script =
            new DPropertyString(this, "script", 2097154);
    
    
    /**
     * Модель данных в модуле
     */
    private final DDatamodel datamodel = new DDatamodel(this, "MtdScriptModule", DParameters.Kind.Client);

     /**
      * Компоненты модуля
      */
    private final DReportComponents components = new DReportComponents(this, 4, "MtdScriptModule");

    /**
     * Узел запуска
     */
    protected final DPropertyNodeRef execNode = new DPropertyNodeRef(this, "execNode", 2);

    protected final DPropertyBool storeParams = new DPropertyBool(this, "storeParams", 
        4098, true);
    protected final DPropertyBool askParams = new DPropertyBool(this, "askParams",
        4098, true);
    protected final DPropertyBool launchInNewClient = new DPropertyBool(this, 
            "launchInNewClient", 4098, false);
    protected final DPropertyBool launchInNewForm = new DPropertyBool(this, 
            "launchInNewForm", 4098, false);
    protected final DPropertyBool askPermission = new DPropertyBool(this, 
            "askPermission", 4098, false);

    /**
     * Параметры
     */
    protected final DLaunchBindings parameters = new DLaunchBindings(this, "parameters");



}
