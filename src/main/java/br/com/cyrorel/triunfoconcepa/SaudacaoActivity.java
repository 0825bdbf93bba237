/*
 * Greeting screen without a title bar that closes on a tap anywhere: onCreate gives one finishing
 * click listener to the root layout and, through setListener, to every descendant view.
 */
package br.com.cyrorel.triunfoconcepa;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import br.com.cyrorel.lib.util.ISulActivity;

public class SaudacaoActivity extends ISulActivity {
    
    private RelativeLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saudacao);
        
        root = (RelativeLayout)findViewById(R.id.act_saud_root);
        
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        setListener(root, ocl);
    }
    
    // applies the listener to the view and all of its descendants
    public void setListener(View view, View.OnClickListener ocl){
        // Children are handled depth-first before the view itself; setting a click listener also
        // makes each view clickable, so a tap on any of them closes the screen.
        if(view instanceof ViewGroup){
            ViewGroup group = (ViewGroup) view;
            for(int i=0;i<group.getChildCount();i++)
                setListener(group.getChildAt(i),ocl);
        }
        view.setOnClickListener(ocl);
    }
    
    @Override
    protected int[] setupFeatures() {
        return new int[]{Window.FEATURE_NO_TITLE};
    }
    
    @Override
    public String getScreenName() {
        return "Saudacao";
    }
}
