/*
 * Component property that sets its component class to DSecurityComponent after the base
 * constructor runs.
 */
package inform.agent.mtd.obj;

/**	DPropertySecurity
*/
public class DPropertySecurity extends DPropertyComponent
{
	public DPropertySecurity(DProperty object, String name)
	{
		super(object, name);
		componentClass = DSecurityComponent.class;
	}

}
