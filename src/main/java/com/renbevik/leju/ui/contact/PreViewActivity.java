/*
 * Preview screen that reads the selected ids from the "ids" extra, shows how many there are and
 * hosts a PreviewAdapter list. A prompt to add contacts appears only when the array is empty; the
 * back button just finishes.
 */
package com.renbevik.leju.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.CustomActivity;

public class PreViewActivity
    extends CustomActivity
{

    /**
     * Set from the intent before the PreviewAdapter is created.
     */
    long[] ids;
    
    private ListView listView;

    private TextView countView;

    @Override
    protected final void onLeftClick() {
        super.onLeftClick();

        finish();
    }
    
    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
        setContentView(R.layout.preview);
        setTitleText("预览");
        setLeftButtonText(R.string.back);
        setRightVisibility(View.INVISIBLE);
        setTitle(R.string.preview);
        ids = getIntent().getLongArrayExtra("ids");
        listView = (ListView) findViewById(R.id.preview_listview);
        PreviewAdapter adapter = new PreviewAdapter(this);
        listView.setAdapter(adapter);
        countView = (TextView) findViewById(R.id.preview_tv);
        countView.setText("共" + ids.length + "位");
        
        //在数组空的时候，显示"添加联系人"提示，当数组非空的时候，不显示该提示。
        View tvAdd = findViewById(R.id.add_contact_build_text);
        if (ids == null || ids.length == 0) {
	        tvAdd.setVisibility(View.VISIBLE);
        } else {
        	tvAdd.setVisibility(View.GONE);
        }
    }
}
