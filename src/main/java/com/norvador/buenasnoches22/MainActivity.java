/*
 * Reads two parallel resource arrays, lists the file names and, on a tap, publishes the tapped
 * category through Constant.CATEGORY_TITLE before starting SlideImageActivity with both whole
 * arrays and the tapped index.
 */
package com.norvador.buenasnoches22;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.util.Constant;

/**
 * The main screen: lists the app's images; a tap opens the slide view on that image.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Index n of categories is the category of index n of imageUrls, so both resources must
		// keep the same length and order; a tap reads categories at the list position.
		final String imageUrls[] = getResources().getStringArray(R.array.image_files);
		final String categories[] = getResources().getStringArray(R.array.image_categories);

		ListView list = findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, imageUrls));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Constant.CATEGORY_TITLE = categories[position];
				Intent i = new Intent(getApplicationContext(), SlideImageActivity.class);
				i.putExtra("IMAGE_ARRAY", imageUrls);
				i.putExtra("IMAGE_CATNAME", categories);
				i.putExtra("POSITION_ID", position);
				startActivity(i);
			}
		});
	}
}
