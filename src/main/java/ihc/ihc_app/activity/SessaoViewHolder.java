/*
 * Looks up a session row's views once, when the row is made, and then updateUI fills them from one
 * Sessao. It shows the name, the type in its type's colour, the room, the start and end times, the
 * star, the co-authorship label, and the like and dislike buttons. The layouts and buttons are
 * public so that list code can attach its clicks to them.
 */
package ihc.ihc_app.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ihc.ihc_app.R;
import ihc.ihc_app.models.Sessao;

/**
 * Holds the views of one session row. liked and disliked are null in a row with no like buttons.
 */
public class SessaoViewHolder {

    public View sessionlayout, starLayout;

    public Button liked, disliked;

    private TextView name, type, room, time, coautoria;

    private ImageView star;

    public SessaoViewHolder(View itemView) {
        sessionlayout = itemView.findViewById(R.id.session_layout);
        starLayout = itemView.findViewById(R.id.star_layout);
        star = itemView.findViewById(R.id.star);
        liked = itemView.findViewById(R.id.button_like);
        disliked = itemView.findViewById(R.id.button_dislike);
        name = itemView.findViewById(R.id.session_name);
        type = itemView.findViewById(R.id.session_type);
        room = itemView.findViewById(R.id.session_room);
        time = itemView.findViewById(R.id.session_time);
        coautoria = itemView.findViewById(R.id.session_coautoria);
    }

    public void updateUI(Sessao s) {
        name.setText(s.getNome());
        type.setText(s.getTipo());
        // getTitleBarColor maps the type to a colour string, which Color.parseColor turns into a
        // colour.
        type.setTextColor(Color.parseColor(Sessao.getTitleBarColor(s.getTipo())));
        room.setText(s.getSala());
        time.setText(Sessao.getTime(s.getTimestamp_start()) + " - " + Sessao.getTime(s.getTimestamp_end()));
        star.setImageResource(s.starred ? R.drawable.ic_star : R.drawable.ic_star_border);
        coautoria.setVisibility(s.coautoria ? View.VISIBLE : View.GONE);

        // liked is checked first, so a row with both flags set shows a like; with neither flag
        // set, both buttons return to their neutral look.
        if (s.liked) {
            RecommendedAdapter.activateButton(liked);
            RecommendedAdapter.deactivateButton(disliked);
        } else if (s.disliked) {
            RecommendedAdapter.activateButton(disliked);
            RecommendedAdapter.deactivateButton(liked);
        } else {
            RecommendedAdapter.resetButton(liked);
            RecommendedAdapter.resetButton(disliked);
        }
    }
}
