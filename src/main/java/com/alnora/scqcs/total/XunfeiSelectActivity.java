/*
 * Presents two cards as a single choice and highlights whichever one is tapped, starting with the
 * first. select puts both cards back into the unselected look, then shows the chosen card's marker
 * and gives it the selected background. It also sets the floating button's icon: the confirm icon
 * for the first card and the arrow icon for the second.
 */
package com.alnora.scqcs.total;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alnora.scqcs.R;

public class XunfeiSelectActivity extends AppCompatActivity implements View.OnClickListener{
    private FloatingActionButton fab;
    private CardView cardView1,cardView2;
    private LinearLayout ll_card1_select,ll_card2_select;
    private Button btn_download;
    /**
     * Holds the card most recently passed to select.
     */
    private CardView selectedCardView;

    /**
     * White marks the chosen card; the half-alpha color set in initView marks the other card.
     */
    private int selectedColor;
    private int unselectedColor;


    private Drawable fab_arrow;
    private Drawable fab_confirm;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Must run after initView, because select uses the views, colors and drawables loaded
        // there.
        select(cardView1);
    }

    private void initView() {
        setContentView(R.layout.activity_xunfei_select);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        cardView1 = (CardView) findViewById(R.id.cardView1);
        cardView2 = (CardView) findViewById(R.id.cardView2);
        ll_card1_select = (LinearLayout) findViewById(R.id.ll_card1_select);
        ll_card2_select = (LinearLayout) findViewById(R.id.ll_card2_select);


        cardView1.setOnClickListener(this);
        cardView2.setOnClickListener(this);

        btn_download = (Button) findViewById(R.id.btn_download);


        selectedColor = getResources().getColor(android.R.color.white);
        unselectedColor = getResources().getColor(R.color.color_xunfei_card_half_alpha);


        fab_arrow = getResources().getDrawable(R.drawable.fab_arrow);
        fab_confirm = getResources().getDrawable(R.drawable.fab_confirm);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar starts hidden.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 选的是哪个卡片
     */
    private void select(CardView cardView){
        selectedCardView = cardView;
        // Both cards are reset first, so at most one card shows the selected state at a time.
        ll_card1_select.setVisibility(View.INVISIBLE);
        ll_card2_select.setVisibility(View.INVISIBLE);

        cardView1.setCardBackgroundColor(unselectedColor);
        cardView2.setCardBackgroundColor(unselectedColor);

        // The card is matched by view id. A view with any other id leaves both cards unselected
        // and the button icon unchanged.
        if(cardView.getId()==R.id.cardView1){
            ll_card1_select.setVisibility(View.VISIBLE);
            cardView1.setCardBackgroundColor(selectedColor);
            fab.setImageDrawable(fab_confirm);
        }else if(cardView.getId()==R.id.cardView2){
            ll_card2_select.setVisibility(View.VISIBLE);
            cardView2.setCardBackgroundColor(selectedColor);
            fab.setImageDrawable(fab_arrow);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two cards register this listener. Any other id falls through with no effect.
        switch (v.getId()){
            case R.id.cardView1:
                select(cardView1);
                break;
            case R.id.cardView2:
                select(cardView2);
                break;
        }
    }
}
