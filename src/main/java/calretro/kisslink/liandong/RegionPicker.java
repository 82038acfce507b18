package calretro.kisslink.liandong;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * One wheel of CityPicker: shows region names and tells the selected name and its code.
 */
public class RegionPicker extends NumberPicker {
	private String[] codes;
	private String[] names;

	public RegionPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 只能滚动选择，不弹出输入法
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * regions: {code, name} pairs, at least one. The first one is selected.
	 */
	public void setRegions(List<String[]> regions) {
		codes = new String[regions.size()];
		names = new String[regions.size()];
		for (int i = 0; i < regions.size(); i++) {
			codes[i] = regions.get(i)[0];
			names[i] = regions.get(i)[1];
		}
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(names.length - 1);
		setDisplayedValues(names);
		setValue(0);
	}

	public String getSelectedText() {
		return names[getValue()];
	}

	public String getSelectedTextCode() {
		return codes[getValue()];
	}
}
