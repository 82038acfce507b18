package calretro.kisslink.bean;

/**
 * One partition of the router's storage on the Samba page: device name, used size and total size,
 * as the router's GET_SAMBA reply gives them (devname, usedsize, totalsize).
 */
public class FenQu {

	private String name;
	private String size;
	private String tsize;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Used size.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * Total size.
	 */
	public String getTsize() {
		return tsize;
	}

	public void setTsize(String tsize) {
		this.tsize = tsize;
	}
}
