/*
 * Feeds a read-only list of goals to a ListView, one row per goal. Each row shows the minute, a
 * goal icon, and the score after the goal followed by the scorer. Home goals are drawn in the
 * row's left half and away goals in its right half, by hiding the other half. Rows are recycled
 * through a ViewHolder kept in each view's tag.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Goal;
import se.ixdazo.sportbladet.fotboll.data.FotballEvent;

public class MatchGoalListAdapter extends BaseAdapter {

   private List<Goal> eventList;
   private LayoutInflater mInflater;

   public MatchGoalListAdapter(List<Goal> events) {
      eventList = events;
   }

   @Override
   public boolean isEnabled(int pos) {
      // Returning false for every position makes the rows neither selectable nor clickable.
      return false;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      Goal goal = eventList.get(position);

      View view = null;
      ViewHolder holder = null;

      // Reuses convertView only when its tag is a ViewHolder created by this adapter; any other
      // view is replaced with a freshly inflated one.
      if (needNewView(convertView)) {
         view = inflate(parent.getContext(), R.layout.list_item_match_goals);
         holder = new ViewHolder();
         holder.matchMinute = (TextView) view.findViewById(R.id.matchMinute);
         holder.leftView = view.findViewById(R.id.leftAlignedView);
         holder.rightView = view.findViewById(R.id.rightAlignedView);

         view.setTag(holder);

      } else {
         view = convertView;
      }

      holder = (ViewHolder) view.getTag();

      // A recycled view may have been bound to a goal of the other team.
      if (goal.isHomeScore()) {
         // The icon and text views are looked up again on every bind, because the half of the row
         // they come from depends on the goal's team.
         holder.eventType = (ImageView) view.findViewById(R.id.leftEventType);
         holder.eventDescription = (TextView) view
               .findViewById(R.id.leftEventDescription);
      } else {
         holder.eventType = (ImageView) view.findViewById(R.id.rightEventType);
         holder.eventDescription = (TextView) view
               .findViewById(R.id.rightEventDescription);
      }

      holder.leftView.setVisibility(goal.isHomeScore() ? View.VISIBLE : View.GONE);
      holder.rightView.setVisibility(goal.isHomeScore() ? View.GONE : View.VISIBLE);

      setMatchMinute(holder.matchMinute, goal.getTime());

      // Falls back to a fixed text when no scorer is known. A home goal at 2-1 by a named player
      // reads 2-1 followed by the name, in the left half.
      String goalString = (goal.hasPlayer()) ? goal.getPlayer() : "Mål!";
      holder.eventType.setImageResource(FotballEvent.getDrawableIdForEvent("GOAL"));
      holder.eventDescription.setText(goal.getHomeScore() + "-" + goal.getAwayScore() + " "
                                      + goalString);

      return view;
   }

   /**
    * A time of zero or less leaves the minute blank; a time of 23 becomes 23'.
    */
   private void setMatchMinute(TextView matchMinute, int time) {
      if (time <= 0) {
         matchMinute.setText("");
      } else {
         matchMinute.setText(Integer.toString(time) + "'");
      }
   }

   private View inflate(Context context, int layout) {
      if (mInflater == null) {
         mInflater = LayoutInflater.from(context);
      }
      return mInflater.inflate(layout, null);
   }

   private boolean needNewView(View convertView) {
      return convertView == null || !(convertView.getTag() instanceof ViewHolder);
   }

   @Override
   public int getCount() {
      return eventList.size();
   }

   @Override
   public Object getItem(int pos) {
      return eventList.get(pos);
   }

   @Override
   public long getItemId(int pos) {
      // The position doubles as the ID, so IDs are not stable if the list changes.
      return pos;
   }

   private static class ViewHolder {
      TextView matchMinute;
      ImageView eventType;
      TextView eventDescription;
      View leftView;
      View rightView;

   }

}
