/*
 * Draws a scrolling guitar fretboard with strings and turns multitouch into fretting, picking,
 * strumming and bending. onSizeChanged scales the bitmaps and builds one string object per entry
 * of the static guitar's arrays, so guitar must be assigned before layout; onDraw then draws frets
 * and capo and lets each string render itself. The screen is split at dividerX: fingers left of it
 * press frets, fingers right of it pick or strum. Per-pointer state is kept in each string's
 * currentTappedId and currentTappedIdBend arrays and in strumPrevPositions, all indexed by pointer
 * id, with -1 meaning unused.
 */
package com.eltanor.realisticguitar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GuitarView extends View {

	public static Guitar guitar;
	public static ExecutorService soundThreadPool,bendAnimationThreadPool;
	string[] Strings;
	MainActivity activity;
	Bitmap fretBitmap;
	float fretBitmapWidth = 30;
	public static float defaultSpaceBetweenFrets; // for 5 frets
	/**
	 * Scaled from the activity's fret size progress; at progress 50 it equals
	 * defaultSpaceBetweenFrets, at 100 it is twice that.
	 */
	public static float spaceBetweenFrets;
	public float height,width;
	/**
	 * Scroll offset in pixels, added to x in getFret and used by drawFrets to place the first
	 * visible fret line.
	 */
	public float deltaFrets = 0; //current position of all frets
	Bitmap rightBitmap,leftBitmap,testBitmap,bodyBitmap;
	Paint fretPaint = new Paint(); 
	Paint textPaint = new Paint();
	Paint bodyPaint = new Paint(); 
	String TAG = "Guitar";
	/**
	 * Caps both the SoundPool's simultaneous streams and the sound worker threads.
	 */
	static final int MAX_T = 6;
	/**
	 * Last y of each pointer that went down right of dividerX, or -1; holds ten pointer ids.
	 */
	public float[] strumPrevPositions;
	public float dividerX;
	Paint touchPaint = new Paint();
	/**
	 * Fret number of the capo, 0 for none; frets at or below it cannot be tapped.
	 */
	public static int capo=0;
	Bitmap capoBitmap;
	/**
	 * capoXPos is recomputed on every drawFrets and stays -1 when the capo fret is not on screen.
	 */
	float capoWidth, capoXPos;
	SoundPool soundPool;
	public Recorder recorder;
	public Canvas canvas;
	public static boolean bend = true;
	
	public GuitarView(Context context, MainActivity activity) {
		super(context);
		this.activity = activity;
		p = new Paint();
		p.setColor(Color.BLACK);
		
		soundPool = new SoundPool(MAX_T, AudioManager.STREAM_MUSIC, 0);
		soundThreadPool = Executors.newFixedThreadPool(MAX_T);
		recorder = new Recorder(this,context);
		bendAnimationThreadPool = Executors.newFixedThreadPool(4);
		
	}

	Paint p;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		Log.e(TAG,"OnSizeChanged");
		float btwPicks = height/6.214f; //spacing between the picks
		float deltaY = height/8.47f;//spacing between the strings 
		// Left three quarters are the fretboard, the right quarter the picking area; width 1200
		// gives a divider at 900.
		dividerX = width-width/4;
		defaultSpaceBetweenFrets = width/5;
		spaceBetweenFrets = (activity.fretSizeBarProgress/100f) * (2*defaultSpaceBetweenFrets);
		// Create the bitmaps
		
		fretBitmap =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.guitar_fret);
		fretBitmap = Bitmap.createScaledBitmap( fretBitmap, (int) fretBitmapWidth, (int) height, false);
		
		capoBitmap =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.guitar_capo);
		// Capo is one third of a fret space wide, sized from the spacing at layout time.
		capoWidth = spaceBetweenFrets/3;
		capoBitmap = Bitmap.createScaledBitmap( capoBitmap, (int) capoWidth, (int) height, false);
		
		// One string per note; the loop reads stringsDrawables and stringWidths at the same index,
		// so they need at least as many entries.
		Strings = new string[ guitar.StringsNotes.length ];
		Log.e(TAG,Strings.length+"");
		Log.e(TAG,deltaY+"");

		for( int i = 0 ; i < Strings.length ; i++ )
		{
			Bitmap stringBitmap =  BitmapFactory.decodeResource(activity.getResources(), guitar.stringsDrawables[i]);
			float stringHeight = height * guitar.stringWidths[i];
			stringBitmap = Bitmap.createScaledBitmap( stringBitmap, (int) width, (int) stringHeight, false);
			float ypos = i*(height/Strings.length);
			// Each string owns an equal band of the height and its pick zone starts an eighth of a
			// band lower; height 600 with 6 strings puts string 2 at 200 and its pick at 212.5.
			float pickPos = ypos + ( height / (Strings.length*8));
			Strings[i] = new string(pickPos,btwPicks, deltaY, stringHeight,null,this,i, soundPool,soundThreadPool, stringBitmap);
			
		}
		
		touchPaint.setColor(Color.RED);
		touchPaint.setAlpha(100);
		
		strumPrevPositions = new float[10];// the previous y values from one strum position to another
		for (int i = 0 ; i < strumPrevPositions.length ; i++)
			strumPrevPositions[i] = -1;
		
		Log.e(TAG,"Height: " + height);
		Log.e(TAG,"Width: " + width);
	}

	@SuppressLint("NewApi") @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		width = getWidth(); 
		height = getHeight();
		this.canvas = canvas;
		
		drawFrets();
		// Drawn only when a capo is set and drawFrets found its fret on screen this frame.
		if( capo != 0 && capoXPos != -1 )
		canvas.drawBitmap(capoBitmap, capoXPos, 0, fretPaint);
		for( int i = 0 ; i < Strings.length ; i++ )
		{
			// Each string draws on this frame's canvas, so the field must be set before Update.
			Strings[i].c = canvas;
			Strings[i].Update();
		}
		p.setStrokeWidth(30);
		canvas.drawLine(dividerX, 0, dividerX, height, p);
		// Requesting another frame from inside onDraw keeps the view redrawing continuously, which
		// keeps string animations moving.
		this.invalidate();
		
	}
	
	public void drawTouch()
	{
		for( int i = 0 ; i < Strings.length ; i++ )
		{
			for ( int j = 0 ; j < Strings[i].currentTappedId.length ; j++)
			{
				// The circle sits in the middle of the tapped fret; fret 3 with spacing 200 gives
				// x 500.
				if( Strings[i].currentTappedId[j] != -1 )
				canvas.drawCircle(  spaceBetweenFrets*Strings[i].currentTappedId[j] - spaceBetweenFrets/2,Strings[i].yPosBitmap + Strings[i].bitmapWidth/2 , 60, touchPaint);
			}
		
		}
	}
	
	public void drawFrets()
	{
		fretPaint.setColor(Color.BLACK);
		fretPaint.setStrokeWidth(fretBitmapWidth);
	
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(50);
		textPaint.setAlpha(150);
		// First fret line is placed by the fractional part of the scroll; spacing 200 and
		// deltaFrets 450 give 2.25, so f = -50 + 200 = 150, then lines at 350, 550 and on until
		// dividerX.
		float f = -((deltaFrets/spaceBetweenFrets) - (int) (deltaFrets/spaceBetweenFrets))*spaceBetweenFrets + spaceBetweenFrets;
		capoXPos = -1;
		while(f < dividerX){
	
			canvas.drawBitmap(fretBitmap, f - fretBitmapWidth/2, 0, fretPaint);
			// Midpoint of the space left of the line names that fret; with the numbers above, x 50
			// maps to (50+450)/200 + 1 = fret 3.
			float nFret = f - spaceBetweenFrets/2;
			int nFretInt = getFret( (int) nFret );
			canvas.drawText(nFretInt+"", nFret, 50, textPaint);
			// Single dots on frets 3, 5, 7, 9, 15, 17, 19 and 21; frets 12 and 24 get two dots a
			// fifth from top and bottom.
			if ( nFretInt %2 == 1  && nFretInt != 1 && nFretInt != 11 && nFretInt != 13 && nFretInt !=23 && nFretInt != 25)
				canvas.drawCircle( nFret, height/2 , spaceBetweenFrets/5, fretPaint);
			else if ( nFretInt == 12 || nFretInt == 24)
			{
				canvas.drawCircle( nFret, height - height/5 , spaceBetweenFrets/5, fretPaint);
				canvas.drawCircle( nFret, height/5 , spaceBetweenFrets/5, fretPaint);
			}
			
			if( nFretInt == capo)
				capoXPos = nFret - capoWidth/2;
			
			f += spaceBetweenFrets;
			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent m)
	{
		int pointerCount = m.getPointerCount();

		
		// Every pointer is visited, but action mask and action index describe only the pointer
		// that changed, so down handling is filtered by comparing ids.
		for ( int i = 0 ; i < pointerCount ; i++)
		{
			
			int actionMask = m.getActionMasked();
			int index = m.getActionIndex();
			int pointerId = m.getPointerId(i);
			
			int x = (int) m.getX(i);
			int y = (int) m.getY(i);
			
			if( actionMask == MotionEvent.ACTION_DOWN || actionMask == MotionEvent.ACTION_POINTER_DOWN) //if a finger just touched the screen
			{
				string touchedString = getStringTapped(x,y);
				
				if( pointerId == m.getPointerId(index) )
				{
					if( touchedString != null )
					{
						// Only the first tap of this pointer on the string records the fret and
						// the starting y that bends are measured from.
						if (touchedString.currentTappedId[pointerId] == -1) //if the finger didn't touch the string before
						{
							
							int tappedFret = getFret(x);
							touchedString.currentTappedId[pointerId] = tappedFret;
							touchedString.updateFrets();
							touchedString.currentTappedIdBend[pointerId] = y;
						}
						
					}
				}
				
				// Only the pointer that went down picks; the others already rest where they are.
				string pickedString = getStringPicked(x,y);
				if( pointerId == m.getPointerId(index) && pickedString != null )						//if the finger just picked a string
				{
						pickedString.pickString();
						pickedString.currentPickedId = pointerId;
				}
			
				// Pointers landing in the picking area start strum tracking.
				if( pointerId == m.getPointerId(index) && x > dividerX )
				strumPrevPositions[pointerId] = y;
			
			}
			
			if( actionMask == MotionEvent.ACTION_UP || actionMask == MotionEvent.ACTION_POINTER_UP) //if a finger left the screen
			{		
				// The lifted pointer's id is used for every loop pass, so repeat passes find
				// nothing left to clear.
				int touchedId = m.getPointerId(index);
				
				for ( int j = 0 ;  j < Strings.length ; j++ )//loop on all strings to check if the pointer id is there
				{
					if( Strings[j].currentTappedId[touchedId] != -1  )
					{
						Strings[j].currentTappedId[touchedId] = -1;
						Strings[j].currentTappedIdBend[touchedId] = -1;
						Strings[j].deltaBend = 0;
						Strings[j].updateFrets();
					}
					
				}	
				
				
				for( int j = 0 ; j< Strings.length ; j++) //release the strings picked by this pointer
				{
					if( Strings[j].currentPickedId == touchedId )
					{
						
						Strings[j].currentPickedId = -1;
					}	
				}
				
					if( strumPrevPositions[touchedId] != -1)
					strumPrevPositions[touchedId] = -1;
				
				
				
			}
			else //if there is at least one finger on the screen
			{
				string pickedString = getStringPicked(x,y);
				
				// A finger sliding onto a string that no pointer holds plucks it.
				if( pickedString != null && pickedString.currentPickedId == -1)
				{
					pickedString.pickString();
					pickedString.currentPickedId = pointerId;
					
				}
		
				
				checkTappedIds(x,y,pointerId);
				checkBendIds(x,y,pointerId);
				// Exceptions from the strum pass are swallowed, so a bad pointer id only skips
				// strumming for this event.
				try
				{
				if( strumPrevPositions[pointerId] != -1) //strumming across the strings
				{
					for( int j = 0 ; j < Strings.length ; j++)
					{
						// With yPosPick 200 and pickWidth 20, moving from 250 to 190 picks via the
						// first test; the second fires when y is below 200 and the previous y was
						// above 220.
						if( Strings[j].currentPickedId == -1 && y <  Strings[j].yPosPick   && strumPrevPositions[pointerId] > Strings[j].yPosPick + Strings[j].pickWidth )
						{
							Strings[j].pickString();
							Strings[j].currentPickedId = pointerId;
							
						       
						}
				
						else if(  Strings[j].currentPickedId == -1 && y >  Strings[j].yPosPick  && strumPrevPositions[pointerId] < Strings[j].yPosPick + Strings[j].pickWidth )
						{
							Strings[j].pickString();
							Strings[j].currentPickedId = pointerId;
							
						}
					}
					// Stored after the pass so the next move compares against this position.
					strumPrevPositions[pointerId] = y;
						
					
				}
				}catch (Exception e){}
				
	
				for( int j = 0 ; j<  Strings.length ; j++)
				{
					// Freeing the string once the finger leaves its pick band lets it be plucked
					// again.
					if( Strings[j].currentPickedId == pointerId && !(y >=  Strings[j].yPosPick && y <=  Strings[j].yPosPick + Strings[j].pickWidth) ) //release the pick when the finger leaves the string during touch
						Strings[j].currentPickedId = -1; 
				}
				
			}
		}
			return true;
	}
	/**
	 * Returns the first string whose fret band holds y, only left of the divider and past the
	 * capo, else null.
	 */
	public string getStringTapped( int x, int y)
	{
		for ( int i = 0 ; i < Strings.length ; i++)
		if(  x < dividerX && getFret(x) > capo  && y >= Strings[i].yPos && y <= Strings[i].yPos + Strings[i].fretWidth )
		{
			return Strings[i];
		}
		
		return null;
	}
	/**
	 * Returns the first string whose pick band holds y, only right of the divider, else null.
	 */
	public string getStringPicked( int x, int y)
	{
		for ( int i = 0 ; i < Strings.length ; i++)
		if( x > dividerX && y >= Strings[i].yPosPick && y <= Strings[i].yPosPick + Strings[i].pickWidth )
			return Strings[i];
		return null;
	}
	
	public int getFret( int x)
	{
		// Frets count from 1; spacing 200, deltaFrets 0 and x 450 give 450/200 = 2, plus 1 = fret
		// 3.
		return (int) ((x+deltaFrets)/spaceBetweenFrets) + 1;
	}
	
	/**
	 * Slides this pointer's existing taps to the fret now under it; in the picking area or at or
	 * behind the capo the previous fret is kept.
	 */
	public void checkTappedIds( int x, int y, int pointerId)
	{
		if( x > dividerX || getFret(x) <= capo )
			return ;
	
		for ( int j = 0 ; j < Strings.length ; j++)//loop the strings to find the previous tapped ids
			{
				if(  Strings[j].currentTappedId[pointerId] != -1 )
				{
					Strings[j].currentTappedId[pointerId] = getFret( x);
					Strings[j].updateFrets();
					
				}
				
			}
	}
	
	public void checkBendIds( int x, int y, int pointerId)
	{
		if (! bend)
			return;
		if( x > dividerX)
			return;
		for ( int j = 0 ; j < Strings.length ; j++)//loop the strings to find the previous tapped ids
		{
			//only the highest tapped fret on the string bends it
			int maxFret = 0;
			for ( int c = 0 ; c < Strings[j].currentTappedId.length ; c++)
			{
				if( Strings[j].currentTappedId[c] > maxFret)
					maxFret = Strings[j].currentTappedId[c];
			}
			
			// Only the pointer holding the highest fret on this string bends it.
			if(  Strings[j].currentTappedId[pointerId] != -1 && Strings[j].currentTappedId[pointerId] == maxFret )
			{
				
				// Bend is the vertical distance from where the pointer first tapped; from y 300 to
				// 340 gives 40.
				double deltaBend =  y - Strings[j].currentTappedIdBend[pointerId];
				Strings[j].bendString(deltaBend,x);
			}
			
		}
	}
	
	public void muteAllStrings()
	{
		for ( int i = 0 ; i < Strings.length ; i++)
			Strings[i].mute();
	}
	
	
	public void drawBody()
	{
		
		
	}
	
	/**
	 * Keeps the left part; width 100 and cropWidth 30.5 keep columns 0 to 69, so cropWidth must be
	 * below the width.
	 */
	public static Bitmap cropImageFromRight(Bitmap image, float cropWidth)
	{
		int x = 0;
		int y = 0;
		
		Bitmap result = Bitmap.createBitmap(image,
		        x,
		        y,
		        image.getWidth() - (int)cropWidth,
		        image.getHeight());
		return result;
	}
	
	/**
	 * Drops the left columns; cropWidth 30.5 starts at column 30 and keeps width minus 30.
	 */
	public static Bitmap cropImageFromLeft(Bitmap image, float cropWidth)
	{
		int x = (int)cropWidth;
		int y = 0;
		
		Bitmap result = Bitmap.createBitmap(image,
		        x,
		        y,
		        image.getWidth() - (int)cropWidth,
		        image.getHeight());
		return result;
	}
	
	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      // Rotates with filtering; the result is sized to the rotated bounds, not the source
	      // size.
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
}
