/*
 * Collects a four-digit key from an on-screen keypad, stores it as KEY in "savedPrefs" and then
 * opens MainActivity in place of this screen. One listener handles every tap. The back key clears
 * the last digit entered, and a digit tap fills the next of the four slots. The fourth digit
 * completes the key.
 */
package com.elmebex.illumishine2.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmebex.illumishine2.MainActivity;
import com.elmebex.illumishine2.R;

public class KeyInActivity extends Activity
{

	private ImageView backKey;
	private TextView keypad[];
	private TextView keys[];
	
	/**
	 * Slot the next digit goes into, from 0 to 3. Slots below it always hold digits, because the
	 * back key clears the slot it steps back to.
	 */
	private int mCurrentIndex = 0;
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == backKey)
			{
				// At slot 0 there is nothing to erase, so the tap does nothing.
				if (mCurrentIndex >= 0)
				{
					if (mCurrentIndex != 0)
					{
						mCurrentIndex--;
						keys[mCurrentIndex].setText(" ");
					}
				}
			}
			else
			{
				// A keypad view's position in the array is its digit, so a match on keypad[i]
				// writes i into the current slot.
				for (int i = 0; i < keypad.length; i++)
				{
					if (mCurrentIndex < 4)
					{
						if (v == keypad[i])
						{
							keys[mCurrentIndex].setText(Integer.toString(i));
							// The fourth digit completes the key. For example, taps on 1, 2, 3 and
							// 4 fill the slots in order and store "1234". The index stays at 3
							// because the screen is closing.
							if (mCurrentIndex >= 3)
							{
								String key = "";
								for (int m = 0; m < keys.length; m++)
								{
									key += keys[m].getText();
								}
	                            
								SharedPreferences pref = getSharedPreferences("savedPrefs", MODE_PRIVATE);
				                pref.edit().putString("KEY", key).commit();		
				                // This activity is finished before MainActivity is started, so
				                // going back from MainActivity does not return to the keypad.
				                finish();
				                
				            	Intent dIntent = new Intent(); 
								dIntent.setClass(KeyInActivity.this, MainActivity.class);
								startActivity(dIntent); 
							}
							else
							{
								mCurrentIndex++;
							}
						}
					}
				}
	
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyin);

		// Leave the operation in vertical position only
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		backKey = (ImageView) findViewById(R.id.backKey);
		backKey.setOnClickListener(clickListener);

		// Position must match the digit on the button, since the listener writes the array index
		// as the digit.
		keypad = new TextView[10];
		keypad[0] = (TextView) findViewById(R.id.num_0);
		keypad[1] = (TextView) findViewById(R.id.num_1);
		keypad[2] = (TextView) findViewById(R.id.num_2);
		keypad[3] = (TextView) findViewById(R.id.num_3);
		keypad[4] = (TextView) findViewById(R.id.num_4);
		keypad[5] = (TextView) findViewById(R.id.num_5);
		keypad[6] = (TextView) findViewById(R.id.num_6);
		keypad[7] = (TextView) findViewById(R.id.num_7);
		keypad[8] = (TextView) findViewById(R.id.num_8);
		keypad[9] = (TextView) findViewById(R.id.num_9);
		for (int i = 0; i < keypad.length; i++)
		{
			keypad[i].setOnClickListener(clickListener);
		}

		keys = new TextView[4];

		keys[0] = (TextView) findViewById(R.id.key_1);
		keys[1] = (TextView) findViewById(R.id.key_2);
		keys[2] = (TextView) findViewById(R.id.key_3);
		keys[3] = (TextView) findViewById(R.id.key_4);

		// Slots start as a single space, the same value the back key writes into a cleared slot.
		for (int i = 0; i < keys.length; i++)
		{
			keys[i].setText(" ");
		}

	}

}
