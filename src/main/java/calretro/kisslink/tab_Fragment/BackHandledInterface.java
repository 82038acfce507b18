/*
 * Callback through which the host activity learns which fragment has started.
 */
package calretro.kisslink.tab_Fragment;

public interface BackHandledInterface {
     void setSelectedFragment(BackHandledFragment selectedFragment);
}
