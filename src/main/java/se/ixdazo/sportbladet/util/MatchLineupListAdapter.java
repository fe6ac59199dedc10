package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.TeamPlayer;

/**
 * Row layout: starters first, then one divider row and the substitutes, but only if there are
 * substitutes. For example, 11 starters and 5 substitutes give 17 rows: row 11 is the divider and
 * row 12 is the first substitute.
 */
public class MatchLineupListAdapter extends BaseAdapter {

   private final static Logger log = Logger.getLogger();

   private List<TeamPlayer> playerList;
   private List<TeamPlayer> substituteList;

   private SelectedTeamPlayerListener listener;
   private LayoutInflater inflater;

   public interface SelectedTeamPlayerListener {
      public void playerSelected(TeamPlayer player);
   }

   /**
    * Splits the players by isSubstitute and keeps their input order within each group.
    */
   public MatchLineupListAdapter(SelectedTeamPlayerListener teamPlayerListener,
                                 List<TeamPlayer> teamPlayers) {
      listener = teamPlayerListener;
      playerList = new ArrayList<TeamPlayer>();
      substituteList = new ArrayList<TeamPlayer>();
      for (TeamPlayer player : teamPlayers) {
         if (player.isSubstitute()) {
            substituteList.add(player);
         } else {
            playerList.add(player);
         }
      }
   }

   @Override
   public boolean isEnabled(int pos) {
      // List selection is off. Player rows get their own click listener in getView instead.
      return false;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      Object data = getItem(position);

      final boolean dataIsTeamPlayer = (data instanceof TeamPlayer);

      View view = null;

      // Check if convert view is non-null and the item at the position shall be
      // of the same type.
      if (shouldReuseView(dataIsTeamPlayer, convertView)) {
         view = convertView;
      } else {
         // The divider also gets a holder, with null text views, so shouldReuseView can tell the
         // two row kinds apart through isPlayer.
         final ViewHolder holder = new ViewHolder();
         if (dataIsTeamPlayer) {
            view = inflate(parent.getContext(), R.layout.list_item_match_lineup);
            holder.playerNumber = (TextView) view.findViewById(R.id.playerNumber);
            holder.playerName = (TextView) view.findViewById(R.id.playerName);
         } else {
            view =
                  inflate(parent.getContext(),
                        R.layout.list_item_match_lineup_substitute_divider);
         }

         view.setTag(holder);

         // Only team players should be clickable.
         if (dataIsTeamPlayer) {
            // The listener holds this view's holder. holder.player is rebound on every getView, so
            // a click reports the player currently shown, even after recycling.
            view.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View view) {
                  view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                  showPlayer(holder);
               }
            });
         }
      }

      // Set the data of the view.
      final ViewHolder holder = (ViewHolder) view.getTag();
      // Set on every bind so later reuse checks see the row's current kind.
      holder.isPlayer = dataIsTeamPlayer;

      if (dataIsTeamPlayer) {
         holder.player = (TeamPlayer) data;
         final String shirtNumber = Integer.toString(holder.player.getShirtNumber());
         setText(holder.playerNumber, shirtNumber);
         setText(holder.playerName, holder.player.getName());
      }
      return view;
   }

   /**
    * Check if view is non-null and if the item at the position shall be of the
    * same type.
    */
   private boolean shouldReuseView(boolean dataIsTeamPlayer, View view) {
      // Reuse only views of the same kind. The divider and player layouts have different children.
      return view != null && view.getTag() instanceof ViewHolder
             && dataIsTeamPlayer == ((ViewHolder) view.getTag()).isPlayer;
   }

   /**
    * A missing text view is logged instead of throwing.
    */
   private void setText(TextView textView, String string) {
      if (textView == null) {
         log.error("textView should not be null for value = %s", string);
      } else {
         textView.setText(string);
      }
   }

   /**
    * Clicks are ignored when there is no listener or no player has been bound yet.
    */
   private void showPlayer(ViewHolder holder) {
      if (listener != null && holder.player != null) {
         listener.playerSelected(holder.player);
      }
   }

   private View inflate(Context context, int layout) {
      if (inflater == null) {
         inflater = LayoutInflater.from(context);
      }
      return inflater.inflate(layout, null);
   }

   @Override
   public int getCount() {
      // The divider row is counted only when there is at least one substitute. For example, 11
      // starters and no substitutes give 11 rows.
      int count = playerList.size();
      if (!substituteList.isEmpty()) {
         // Add the list of substitutes and one extra item for the substitute
         // header.
         count += substituteList.size() + 1;
      }
      return count;
   }

   /**
    * The divider row returns the Integer resource id, not a TeamPlayer. getView relies on that
    * instanceof check to choose the layout.
    */
   @Override
   public Object getItem(int pos) {
      // Return the item to be used when drawing the list.
      // If pos is equal to the size of the playerList, then return the
      // substitution header (and we'll know it when we recreate in the
      // getView-method).
      // Otherwise, if pos is smaller than the size of the playerlist then just
      // return the player.
      // Default: Return a player from the substitute list (adjusting the pos
      // index to the correct place in the substitute list)
      return (pos == playerList.size()) ? R.string.match_substitute
            : (pos < playerList.size()) ? playerList.get(pos)
                  : substituteList.get(pos - playerList.size() - 1);
   }

   @Override
   public long getItemId(int pos) {
      return pos;
   }

   private static class ViewHolder {
      boolean isPlayer;
      TeamPlayer player;
      TextView playerNumber;
      TextView playerName;
   }

}
