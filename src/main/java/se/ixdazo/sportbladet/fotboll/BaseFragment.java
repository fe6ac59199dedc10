package se.ixdazo.sportbladet.fotboll;

import se.ixdazo.sportbladet.SportBaseFragment;

/**
 * Base of the football screens that open as stacked items over the hub (match details, player
 * info). Everything they need comes from SportBaseFragment.
 */
public abstract class BaseFragment extends SportBaseFragment {
}
