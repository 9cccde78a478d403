/*
 * Feeds PlayerScoreInfo rows to a list view, showing each player's name, comma-formatted score,
 * rank and an initial badge. It keeps the list it was given rather than a copy, so addEntries and
 * clearEntries change the caller's list too, and each then calls notifyDataSetChanged so the view
 * redraws. getView reuses recycled rows through a ViewHolder stored in the row's tag.
 */
package com.rr.ashtachamma.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.board.GameUtils;

import java.util.List;

public class LeaderboardAdapter extends BaseAdapter {

  private List<PlayerScoreInfo> entries;
  private Context context;

  /**
   * Caches the four child views of a row so a recycled row needs no further lookups.
   */
  private class ViewHolder {
    TextView nameView;
    TextView scoreView;
    TextView rankView;
    ImageView iconView;

    public ViewHolder(View view) {
      nameView = view.findViewById(R.id.id_player_name);
      scoreView = view.findViewById(R.id.id_player_score);
      rankView = view.findViewById(R.id.id_player_rank);
      iconView = view.findViewById(R.id.id_player_icon);
    }
  }

  public LeaderboardAdapter(Context context, List<PlayerScoreInfo> entries) {
    this.context = context;
    this.entries = entries;
  }

  public void addEntries(List<PlayerScoreInfo> newEntries) {
    // An empty batch returns early, skipping a needless redraw.
    if (newEntries.isEmpty()) {
      return;
    }
    entries.addAll(newEntries);
    notifyDataSetChanged();
  }

  public void clearEntries(){
    entries.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return entries.size();
  }

  @Override
  public Object getItem(int position) {
    return entries.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Rows have no own ids, so the position serves as the id.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder viewHolder;
    if (convertView == null) {
      convertView =
          LayoutInflater.from(context).inflate(R.layout.item_product_list, parent, false);
      viewHolder = new ViewHolder(convertView);
      // The holder goes into the tag so the recycled branch below can fetch it back.
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    PlayerScoreInfo info = entries.get(position);
    viewHolder.nameView.setText(info.getName());
    // getScore must not be null here, since toString is called on it.
    viewHolder.scoreView.setText("Score : "+ GameUtils.formatWithCommas(info.getScore().toString()));
    viewHolder.rankView.setText("Rank  "+ info.getRank());
    viewHolder.iconView.setImageDrawable(GameUtils.createInitialBadge(info.getName()));
    return convertView;
  }
}
