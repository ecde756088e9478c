/*
 * Holds one file entry's name, type, path, extra text and length as strings, plus creation and
 * update times and a selection flag. Entries sort by name ignoring case, so a sorted list of them
 * is alphabetical whatever the capitalisation.
 */
package ms.imfusion.model;

public class MSFile implements Comparable
{
	private String name; 
	private String path; 
	private String extra;
	private String type;
	private String length;
	/**
	 * -1 means the time was never set; only setCreatedAt and setUpdatedAt change these two.
	 */
	private long createdAt = -1;
	private long updatedAt = -1;
	
	private boolean selected;

	public MSFile(String name, String type, String path, String extra, String length) {
		super();
		this.name = name;
		this.type = type;
		this.path = path;
		this.extra = extra;
		this.length = length;
	}
	
	/**
	 * Both names are lower-cased first, so "Zeta" sorts after "alpha" although plain String order
	 * puts 'Z' before 'a'; a null name on this side raises IllegalArgumentException.
	 */
	public int compareTo(MSFile arg0) {
		if(this.name == null)
			throw new IllegalArgumentException();
		return (this.name.toLowerCase().compareTo(arg0.getName().toLowerCase()));
		
	}
	
	public long getCreateAt(){
		return createdAt;
	}

	public String getExtra() {
		return extra;
	}

	public String getLength() {
		return length;
	}

	public String getName() {
		return name;
	}
	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}
	public long getUpdatedAt(){
		return updatedAt;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setCreatedAt(long createdAt){
		this.createdAt = createdAt;
	}
	
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setUpdatedAt(long updatedAt){
		this.updatedAt = updatedAt;
	}

	/**
	 * Raw Comparable entry point used by untyped sorts; an argument that is not an MSFile raises
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object arg0) {
		return compareTo((MSFile) arg0);
	}
}
