package ms.imfusion.model;

/**
 * An item of a menu grid: its name, the text and icon it shows and the screen it opens.
 */
public class MSGridModel extends MModel
{
	public String name;
	public String displayName;
	public String menuIcon;
	public int resourceId;
	public Class actionClass;
	public boolean showUpdateIcon;

	public MSGridModel(String name)
	{
		super(name);
		this.name = name;
		this.displayName = name;
	}

	public MSGridModel(String name, int resourceId, Class actionClass)
	{
		this(name);
		this.resourceId = resourceId;
		this.actionClass = actionClass;
	}

	@Override
	public String getName()
	{
		return name;
	}
}
