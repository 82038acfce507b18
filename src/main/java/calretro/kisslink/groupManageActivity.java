/*
 * Hosts Fragment_group_manage and passes it the list of scan_ap_service.ap_info received in the
 * launching intent's "group_manage" extra as the fragment's argument. The fragment is added only
 * on first creation; on recreation the FragmentManager restores the existing one, so the new
 * instance built here is discarded.
 */
package calretro.kisslink;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import java.util.ArrayList;

public class groupManageActivity extends Activity
{
	FragmentManager fManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manage);
		// Unchecked cast of the serialized extra; if the extra is absent, null is forwarded to the
		// fragment.
		@SuppressWarnings("unchecked")
		ArrayList<scan_ap_service.ap_info> group_manage = (ArrayList<scan_ap_service.ap_info>) getIntent().getSerializableExtra("group_manage");
		fManager = getFragmentManager();
		Bundle bundle = new Bundle();
		bundle.putSerializable("group_manage", group_manage);
		Fragment_group_manage fragment_group_manage = new Fragment_group_manage();
		fragment_group_manage.setArguments(bundle);
		if (savedInstanceState == null)
		{
			FragmentTransaction fragmentTransaction = fManager.beginTransaction();
			fragmentTransaction.add(R.id.mainc, fragment_group_manage, "fragment_group_manage");
			fragmentTransaction.commit();
		}
	}
}
