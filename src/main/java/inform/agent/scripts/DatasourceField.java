package inform.agent.scripts;

import inform.common.SmartScriptableObject;

/**
 * Поле источника данных в скрипте.
 */

public abstract class DatasourceField extends SmartScriptableObject {

	/**
	 * Записать двоичные данные в значение поля.
	 */

	public abstract void setAsBinary(BinaryObject binary) throws Exception;
}
