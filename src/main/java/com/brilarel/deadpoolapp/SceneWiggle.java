/*
 * Plays twenty wiggle frames at frame rate 20 with SceneFrames, and changes the loop bounds at
 * random on each direction change. A forward change picks a new end frame at least ten frames past
 * the start, and a backward change picks a new start frame from 0 to 7.
 */
package com.brilarel.deadpoolapp;

import android.content.Context;
import android.view.MotionEvent;

import com.elsavik.wallpaper.SceneFrames;

import java.util.Random;

public class SceneWiggle extends SceneFrames 
{
	private Random randGenerator;	
	private static final int[] FRAMES = 
	{    
		R.drawable.wiggle00, R.drawable.wiggle01, R.drawable.wiggle02, R.drawable.wiggle03, R.drawable.wiggle04,
		R.drawable.wiggle05, R.drawable.wiggle06, R.drawable.wiggle07, R.drawable.wiggle08, R.drawable.wiggle09,
		R.drawable.wiggle10, R.drawable.wiggle11, R.drawable.wiggle12, R.drawable.wiggle13, R.drawable.wiggle14,
		R.drawable.wiggle15, R.drawable.wiggle16, R.drawable.wiggle17, R.drawable.wiggle18, R.drawable.wiggle19
	};
 
	public SceneWiggle( Context context ) 
	{
		super( context, FRAMES );
 	
		setFrameRate( 20 );
 		
		// Seeded from the clock, so each instance gets a different sequence.
		randGenerator = new Random( System.currentTimeMillis() );
	}

	@Override
	public void initialiseScene() 
	{
		super.initialiseScene();
	}

	@Override
	public void onTouchEvent(MotionEvent event) {}


	@Override
	protected void onChangeDirection( int newDirection ) 
	{
		// Playing forwards: pick a random end frame
		if( newDirection == 1 )
		{
			// The end is start + 10 + nextInt(9 - start); with start 3 it falls in 13–18, and for
			// starts 0–7 the bound stays between 9 and 2.
			setEndFrame ( getStartFrame() + 10 + randGenerator.nextInt( 19 - getStartFrame() - 10 ) );
		}
		
		// Playing backwards: pick a random start frame
		if( newDirection == -1 )
		{
			// New start frame in 0–7, which keeps the next forward bound above positive.
			setStartFrame( randGenerator.nextInt( 8 ) );
		}
	}

	@Override
	protected void onRestartLoop() 
	{}

	@Override
	public boolean clearBetweenFrames()
	{
		return false;
	}
	
	@Override
	public boolean saveBackgroundForEffect()
	{
		return false;
	}
	
	@Override
	public boolean fadeInAtStart()
	{
		return false;
	}

}
