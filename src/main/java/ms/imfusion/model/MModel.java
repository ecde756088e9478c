/*
 * Serializable base for model objects that holds an id, a type code and a dirty flag; subclasses
 * supply the display name, and the transient activity time and index list are left out of default
 * Java serialization.
 */
package ms.imfusion.model;

import java.io.DataOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

//Class definition
public abstract class MModel implements Serializable
{
	
	public MModel(String id)
	{
		this.id = id;
	}
	
	public String id;
	
	public abstract String getName();
	
	/**
	 * Stays -1 until a subclass sets its own code; MUser sets 0.
	 */
	public byte objectType = -1;
	
	public transient long lastActiveAt;
	
	public long getTimeOfLastActivity(){ return lastActiveAt;};
	
	//Handling of dirty models...
	public transient ArrayList indexList = null;
	public byte modelDirty = -1;
		
	/**
	 * Takes only the id from the other model and returns false either way.
	 */
	public boolean merge(MModel model) 
	{
		this.id = model.id;
		return false;
	}

	public boolean save(DataOutputStream dos) 
	{
		return false;
	}
	
	public void setLastActiveAt(long time) {
		lastActiveAt = time;
	}
}
