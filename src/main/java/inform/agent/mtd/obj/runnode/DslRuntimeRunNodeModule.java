package inform.agent.mtd.obj.runnode;

import inform.adt.taggedio.ByteArrayOutputStream;
import inform.adt.taggedio.TaggedWriter;
import inform.agent.ServerSideHost;
import inform.agent.mtd.obj.DItem;
import inform.agent.mtd.obj.DProperty;
import inform.agent.mtd.obj.DslRuntime;
import inform.agent.scripts.SSContext;
import inform.agent.scripts.Task;
import inform.agent.scripts.dsl.MtdRunNodeLibrary;

import java.util.ArrayList;

import org.mozilla.javascript.ScriptableObject;

public class DslRuntimeRunNodeModule extends DslRuntime {

    /**
     * Конструктор класса
     *
     * @param parentContext родительский контекст
     * @param parentTask    родительская задача
     * @param ssHost        хост-агент сервер
     * @param nodeId        идентификатор узла
     * @param nodeType      тип узла
     * @param nodeName      имя узла
     * @param dslContent    содержимое
     */
    public DslRuntimeRunNodeModule(SSContext parentContext, Task parentTask, ServerSideHost ssHost, double nodeId,
                                   int nodeType, String nodeName, String dslContent) {
        super(parentContext, parentTask, ssHost, nodeId, nodeType, nodeName, dslContent);
    }

    /**
     * Процедура обработки содержимого
     */
    @Override
    protected void evaluateContent() throws Exception {
        // В первую очередь создаем модуль
        serverModule = new DRunNodeModule();
        // Определяем параметры
        ArrayList<DProperty> publicIds = new ArrayList<>();
        // Runs the parameter regions and gets the "parameters" script object through the callback;
        // the object is stored in jsParameters, which the next step reads.
        evaluateRegions("SERVER PARAMETERS",
                "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0440\u0430\u0441\u0447\u0435\u0442\u043d\u043e\u0433\u043e \u043c\u043e\u0434\u0443\u043b\u044f",
                "SERVER PARAMETERS", publicIds,
                () -> jsParameters = getJavaScriptObject("parameters"));
        // Создаем JavaScript объект
        serverModule.createParametersJavaScriptObject(jsParameters, publicIds);

        // Обрабатываем основной текст
        String serverScript = extractRegions(dslContent, "SERVER SCRIPT", "SERVER SCRIPT", offsets);
        // Создаем JavaScript объекты свойств и обработчиков
        serverModule.createPropsJavaScriptObjects(jsProps, serverScript);
    }

    @Override
    protected DItem getObjectContent() {
        return serverModule;
    }

    /**
     * Сохранение содержимого
     *
     * @return сохраненное содержимое модуля
     */
    @Override
    protected byte[] getContent() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Сохранять можно только в том случае, если удалось создать модуль
        if (serverModule != null) {
            TaggedWriter out = new TaggedWriter(data);
            serverModule.storeTaggedContent(out);
            out.flush();
        }
        return data.toByteArray();
    }

    @Override
    protected void createTopLevelScope() {
        super.createTopLevelScope();
        // Создаем системный класс в рантайм
        mtdQuery = new MtdRunNodeLibrary(topLevelScope);
        // Registers the library as a constant property of the top-level scope under its own class
        // name.
        ScriptableObject.putConstProperty(topLevelScope, mtdQuery.getClassName(), mtdQuery);
    }

    @Override
    protected void closeTopLevelScope() {
        super.closeTopLevelScope();
        // Drops the library reference when the scope closes; it is created again in
        // createTopLevelScope.
        mtdQuery = null;
    }

    /**
     * Имя класса рантайма
     *
     * @return имя класса
     */
    @Override
    public String getClassName() {
        return "DslRuntimeRunNodeModule";
    }

    DRunNodeModule serverModule = null;
    Object jsParameters = null;
    Object jsProps = null;
    Object jsComponents = null;
    private MtdRunNodeLibrary mtdQuery = null;
}
