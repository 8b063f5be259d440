/*
 * Holds the views of one questionnaire row and draws a Questao into them: the question text, plus
 * a colored icon only for the face matching its value, with the other faces plain. The face
 * methods choose the icon by each view's id, so one method serves all three faces.
 */
package ihc.ihc_app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ihc.ihc_app.R;
import ihc.ihc_app.models.Questao;

public class QuestaoViewHolder{

    public ImageView not_happy, neutral, happy;

    public TextView questionText;

    public QuestaoViewHolder(View itemView) {

        questionText = itemView.findViewById(R.id.questionText);
        not_happy = itemView.findViewById(R.id.not_happy);
        neutral = itemView.findViewById(R.id.neutral);
        happy = itemView.findViewById(R.id.happy);
    }

    public void updateUI(Questao q) {

        questionText.setText(q.text);
        // The Long value is converted to an int for the switch; 0, and any value other than 1 to
        // 3, leave every face plain.
        Integer value = Integer.valueOf(q.value.toString());

        switch (value) {
            case 0:
                deactivateFace(not_happy);
                deactivateFace(neutral);
                deactivateFace(happy);
                break;
            case 1:
                activateFace(not_happy);
                deactivateFace(neutral);
                deactivateFace(happy);
                break;
            case 2:
                deactivateFace(not_happy);
                activateFace(neutral);
                deactivateFace(happy);
                break;
            case 3:
                deactivateFace(not_happy);
                deactivateFace(neutral);
                activateFace(happy);
                break;
            default:
                deactivateFace(not_happy);
                deactivateFace(neutral);
                deactivateFace(happy);
                break;
        }

    }

    /**
     * The drawable is chosen by the view's id, so a view with another id is left unchanged; a null
     * face, as from a layout lacking that id, is ignored.
     */
    public void activateFace(ImageView face) {
        if (face != null) {
            int id = face.getId();
            switch (id) {
                case R.id.not_happy:
                    face.setImageResource(R.drawable.ic_nothappy_colored);
                    break;
                case R.id.neutral:
                    face.setImageResource(R.drawable.ic_neutral_colored);
                    break;
                case R.id.happy:
                    face.setImageResource(R.drawable.ic_happy_colored);
                    break;
            }
        }
    }

    /**
     * Uses the same id mapping as activateFace, but sets the plain icons.
     */
    public void deactivateFace(ImageView face) {
        if (face != null) {
            int id = face.getId();
            switch (id) {
                case R.id.not_happy:
                    face.setImageResource(R.drawable.ic_nothappy);
                    break;
                case R.id.neutral:
                    face.setImageResource(R.drawable.ic_neutral);
                    break;
                case R.id.happy:
                    face.setImageResource(R.drawable.ic_happy);
                    break;
            }
        }
    }
}
