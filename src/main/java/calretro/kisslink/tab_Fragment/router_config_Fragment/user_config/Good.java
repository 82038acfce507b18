package calretro.kisslink.tab_Fragment.router_config_Fragment.user_config;

/**
 * One product in the checkout cart: name, picture, count and unit price.
 */
public class Good {
	private String name;
	private int drawable;
	private int count;
	private float price;

	public Good(String name, int drawable, int count, float price) {
		this.name = name;
		this.drawable = drawable;
		this.count = count;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getPrice() {
		return price;
	}
}
