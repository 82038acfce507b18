package calretro.kisslink.liandong;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import calretro.kisslink.R;

/**
 * Province / city / district picker (layout city_picker). Choosing a province refills the cities,
 * choosing a city refills the districts.
 */
public class CityPicker extends LinearLayout {
	/**
	 * "code name" per region, with its administrative division code: a province ends in "0000",
	 * a city in "00"; a region belongs to the one whose code starts like its own.
	 */
	private static final String[] REGIONS = {
		"110000 北京市", "110100 市辖区", "110101 东城区", "110102 西城区", "110105 朝阳区", "110108 海淀区",
		"310000 上海市", "310100 市辖区", "310101 黄浦区", "310104 徐汇区", "310115 浦东新区",
		"330000 浙江省", "330100 杭州市", "330102 上城区", "330106 西湖区", "330108 滨江区",
		"330200 宁波市", "330203 海曙区", "330212 鄞州区",
		"440000 广东省", "440100 广州市", "440103 荔湾区", "440104 越秀区", "440106 天河区",
		"440300 深圳市", "440303 罗湖区", "440304 福田区", "440305 南山区",
	};

	private RegionPicker provincePicker;
	private RegionPicker cityPicker;
	private RegionPicker counyPicker;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		provincePicker = (RegionPicker) findViewById(R.id.province);
		cityPicker = (RegionPicker) findViewById(R.id.city);
		counyPicker = (RegionPicker) findViewById(R.id.couny);

		provincePicker.setRegions(children(""));
		cityPicker.setRegions(children(provincePicker.getSelectedTextCode()));
		counyPicker.setRegions(children(cityPicker.getSelectedTextCode()));

		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				cityPicker.setRegions(children(provincePicker.getSelectedTextCode()));
				counyPicker.setRegions(children(cityPicker.getSelectedTextCode()));
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				counyPicker.setRegions(children(cityPicker.getSelectedTextCode()));
			}
		});
	}

	// parent "" gives the provinces; a province code its cities; a city code its districts
	private static List<String[]> children(String parent) {
		List<String[]> list = new ArrayList<String[]>();
		for (String region : REGIONS) {
			String[] r = region.split(" ");
			String code = r[0];
			boolean child;
			if (parent.length() == 0)
				child = code.endsWith("0000");
			else if (parent.endsWith("0000"))
				child = code.startsWith(parent.substring(0, 2)) && code.endsWith("00") && !code.endsWith("0000");
			else
				child = code.startsWith(parent.substring(0, 4)) && !code.endsWith("00");
			if (child)
				list.add(r);
		}
		return list;
	}

	public RegionPicker getProvincePicker() {
		return provincePicker;
	}

	public RegionPicker getCityPicker() {
		return cityPicker;
	}

	public RegionPicker getCounyPicker() {
		return counyPicker;
	}
}
