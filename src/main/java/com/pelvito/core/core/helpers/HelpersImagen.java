package com.pelvito.core.core.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class HelpersImagen {

	private static volatile HelpersImagen instance = null;



	//---------------------------------
	// SINGLETON
	//---------------------------------
	private HelpersImagen(){

	}

	public static synchronized HelpersImagen getInstance(){
		if (instance == null){
			instance = new HelpersImagen();
		}

		return instance;
	}


	//--------------------------------
	//	DRAWABLE HELPERS
	//--------------------------------
	public Bitmap imagenEscalaGrises(Context context, int resourse) {

		// Get Bitmap from resource 
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourse);

		// Scale matrix
		ColorMatrix cm = new ColorMatrix(new float[]
				{
						0.213f, 0.715f, 0.072f, 0, 0,     
						0.213f, 0.715f, 0.072f, 0, 0,
						0.213f, 0.715f, 0.072f, 0, 0, 
						0, 0, 0, 0.1f, 0
				});

		// Create new Bitmap same as original
		Bitmap grayscaledBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);

		// New Bitmap drawer (Canvas)
		Canvas canvas = new Canvas(grayscaledBitmap);

		// Create Paint 
		Paint paint = new Paint();
		// Each RGB channel becomes 0.213R + 0.715G + 0.072B. The weights sum to 1, so white stays
		// white and pure red 255 becomes about 54. Alpha is 0.1 times the source, so an opaque 255
		// becomes about 25 and the result is faint.
		paint.setColorFilter(new ColorMatrixColorFilter(cm));

		// Draw the bitmap with  paint
		canvas.drawBitmap(bitmap, 0, 0, paint);

		//Return new grayscaled bitmap
		return grayscaledBitmap;
	}
}
