/*
 * Shows the shop screen by inflating activity_shop and placing a Fragment_shop, tagged
 * "fragment_shop", into its R.id.mainc container.
 */
package calretro.kisslink;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import calretro.kisslink.tab_Fragment.router_config_Fragment.user_config.Fragment_shop;

public class shopActivity extends Activity{
	FragmentManager fManager;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_shop);
	 
	
	 fManager = getFragmentManager();
	 Fragment_shop fragment_shop = new Fragment_shop(); 
	 // Added only on first creation; after recreation the fragment manager restores the existing
	 // fragment, and adding again would stack a duplicate.
	 if (savedInstanceState == null) {
	 FragmentTransaction fragmentTransaction =  fManager.beginTransaction();
	 fragmentTransaction.add(R.id.mainc, fragment_shop, "fragment_shop");
	 fragmentTransaction.commit(); 
	 }
	 
	 
	 
	 }
}
