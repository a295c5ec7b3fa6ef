/*
 * Lists seven tutorials by title and opens the tapped one in TutorialActivity. The adapter's title
 * array and the position switch in openTutorial have to stay in the same order. Each launch sets
 * from_tutorial_list to true, so TutorialActivity neither logs analytics nor changes the
 * show-again preferences, and it closes rather than moving on.
 */
package com.zalvino.nobelapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.views.TitleView;

/**
 * A list of all the tutorials available on the app.
 */
public class TutorialListActivity extends AppCompatActivity
{
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_list);

		EmptyRecyclerView recyclerView = (EmptyRecyclerView) findViewById(R.id.tutorials_recyclerview);
		UiHelper.setupLinearLayout(recyclerView);
		TutorialAdapter adapter = new TutorialAdapter(context);
		recyclerView.setAdapter(adapter);
		TitleView title = ((TitleView) findViewById(R.id.tutorials_title));
		title.setOnClickListener(this::finish);
	}

	private static class TutorialAdapter extends RecyclerView.Adapter<TutorialAdapter.TutorialViewHolder>
	{
		/**
		 * Position i here must match case i in openTutorial. For example, row 4 shows
		 * tutorial_list_nf_case_3 and opens tutorial 860.
		 */
		private int[] titleIds = {
				R.string.tutorial_list_TUTORIAL_NAPP,
				R.string.tutorial_list_ss4,
				R.string.tutorial_list_ss5,
				R.string.tutorial_list_ss6,
				R.string.tutorial_list_nf_case_3,
				R.string.tutorial_list_nf_1,
				R.string.tutorial_list_RETURNING
		};

		private Context context;
		private LayoutInflater inflater;

		TutorialAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		class TutorialViewHolder extends RecyclerView.ViewHolder
		{
			TextView nameTextView;

			TutorialViewHolder(View itemView)
			{
				super(itemView);
				nameTextView = (TextView) itemView.findViewById(R.id.tutorialListNameTextView);
			}
		}

		@Override
		public void onBindViewHolder(TutorialViewHolder holder, int position)
		{
			// The position is read once while binding and captured by the click lambda.
			int pos = holder.getAdapterPosition();
			holder.nameTextView.setText(titleIds[pos]);
			holder.nameTextView.setOnClickListener(v -> openTutorial(pos, v));
		}

		@Override
		public int getItemCount()
		{
			return titleIds.length;
		}

		@Override
		public TutorialViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = inflater.inflate(R.layout.row_tutorial_list, parent, false);
			return new TutorialViewHolder(view);
		}

		private void openTutorial(int position, View v)
		{
			// Stays -1 only for a position outside 0 to 6, which cannot occur while titleIds has
			// seven entries.
			int tutorialNumber = -1;
			switch (position)
			{
				case 0:
					tutorialNumber = 856;
					break;
				case 1:
					tutorialNumber = 853;
					break;
				case 2:
					tutorialNumber = 854;
					break;
				case 3:
					tutorialNumber = 855;
					break;
				case 4:
					tutorialNumber = 860;
					break;
				case 5:
					tutorialNumber = 857;
					break;
				case 6:
					tutorialNumber = 858;
					break;
			}
			Intent intent = TutorialActivity.createIntent(context);
			// These key strings must match TutorialActivity's PARAM_TUTORIAL_ID and
			// PARAM_FROM_TUTORIAL_LIST, which are private there and so written out here.
			intent.putExtra("tutorialkey", tutorialNumber);
			intent.putExtra("from_tutorial_list", true);
			context.startActivity(intent);
		}
	}
}
