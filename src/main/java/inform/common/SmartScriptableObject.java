package inform.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.ScriptableObject;

/**
 * Объект, доступный скрипту: свойства и функции задаются аннотациями.
 */

public class SmartScriptableObject extends ScriptableObject {

	/**
	 * Геттер getX (или getx) становится свойством x; метод setX с одним параметром, если есть, - его сеттер.
	 */

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface PropertyTag {
	}

	/**
	 * Метод становится функцией скрипта с тем же именем; статический метод может иметь
	 * форму Rhino (Context, Scriptable, Object[], Function).
	 */

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface FunctionTag {
	}

	/**
	 * Scans public methods, inherited ones included.
	 */
	public SmartScriptableObject() {
		for (Method m : getClass().getMethods()) {
			// Bridge methods repeat a generic override's name and would define that name twice.
			if (m.isBridge()) {
				continue;
			}
			if (m.isAnnotationPresent(FunctionTag.class)) {
				defineProperty(m.getName(), new FunctionObject(m.getName(), m, this), DONTENUM);
			} else if (m.isAnnotationPresent(PropertyTag.class)) {
				// Drops the first three characters, so an annotated name needs at least four:
				// getFont gives "Font", property "font", setter "setFont".
				final String suffix = m.getName().substring(3);
				final String name = Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
				// A null setter leaves the property read-only in Rhino.
				defineProperty(name, null, m, findSetter("set" + suffix), 0);
			}
		}
	}

	@Override
	public String getClassName() {
		return getClass().getSimpleName();
	}

	/**
	 * Объект без прототипа не имеет toString: текстом служит имя его класса.
	 */

	@Override
	public Object getDefaultValue(Class<?> typeHint) {
		// typeHint is ignored; every conversion gives this same text.
		return "[object " + getClassName() + "]";
	}

	private Method findSetter(String name) {
		for (Method m : getClass().getMethods()) {
			// getMethods has no defined order, so among several one-parameter overloads the match
			// is not fixed.
			if (m.getName().equals(name) && m.getParameterCount() == 1 && !m.isBridge()) {
				return m;
			}
		}
		return null;
	}
}
