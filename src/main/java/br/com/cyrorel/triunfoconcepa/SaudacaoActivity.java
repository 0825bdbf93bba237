package br.com.cyrorel.triunfoconcepa;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import br.com.cyrorel.lib.util.ISulActivity;

public class SaudacaoActivity extends ISulActivity {
    
    private RelativeLayout cur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saudacao);
        
        cur = (RelativeLayout)findViewById(R.id.act_saud_root);
        
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // Every view on the screen closes it, including children that would otherwise take the
        // click themselves.
        setListener(cur, ocl);
    }
    
    // applies the listener to the view and all of its descendants
    public void setListener(View x, View.OnClickListener ocl){
        if(x instanceof ViewGroup){
            ViewGroup z = (ViewGroup) x;
            for(int y=0;y<z.getChildCount();y++)
                setListener(z.getChildAt(y),ocl);
        }
        // The root gets the listener too, so taps on empty areas also close.
        x.setOnClickListener(ocl);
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
