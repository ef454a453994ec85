/*
 * Base fragment for the app's screens that carries a supportAnimation flag, false unless set
 * through the constructor, and otherwise leaves menu preparation to the parent class.
 */
package ch.zvv.nachtzuschlag.fragments;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;

public abstract class DefaultSherlockFragment extends SherlockFragment
{

	private boolean supportAnimation = false;

	public DefaultSherlockFragment()
	{
		super();
	}

	public DefaultSherlockFragment(boolean supportAnimation)
	{
		this.supportAnimation = supportAnimation;
	}

	public boolean isSupportAnimation()
	{
		return supportAnimation;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
	}

}
