/*
 * Freehand drawing surface: touch moves extend an in-progress Path that onDraw paints over the
 * background. On finger-up the stroke is drawn into an off-screen bitmap, which then becomes the
 * view's background, so finished strokes persist while the path is reset. Volcar lazily creates
 * that bitmap and re-renders the whole view into it, and saving and text writing work from it. The
 * trazado and escrito flags report whether anything was drawn or written.
 */
package ak.paneldibujo;

import ak.general.Cadenas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class Panel extends View{
	private static int ColorPorDefecto=Color.BLACK;
	private Paint mPaint;
	private Path mPath;
	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private boolean trazado;
	private boolean escrito;
	private int coloractual=ColorPorDefecto;
	
	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		Inicializar();
	}

	public Panel(Context c, AttributeSet a, int d)
	{
		super(c,a,d);
		Inicializar();
	}
	
	public Panel(Context c)
	{
		super(c);
		Inicializar();
	}
	
	private void Inicializar()
	{
		this.setBackgroundColor(Color.WHITE);
		mPaint = new Paint();
		mPaint.setColor(coloractual);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setAntiAlias(true);
		mPath = new Path();
		this.trazado=false;
		this.escrito=false;
	}
	
	/**
	 * Creates the bitmap once, sized to the view at the first call, so it must run after layout; a
	 * zero width or height makes createBitmap throw. Each call then renders the view, background
	 * plus current path, into the bitmap.
	 */
	private void Volcar()
	{
		if(mBitmap==null)
		{
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}
		if(mCanvas!=null) this.draw(mCanvas);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawPath( mPath,  mPaint);
		super.onDraw(canvas);
	}
	
	public void setGrosor(int grosor)
	{
		mPaint.setStrokeWidth(grosor);	
	}
	
	public void setColor(int color)
	{
		mPaint.setColor(color);
		this.coloractual=color;
	}
	
	public int getColor()
	{
		return this.coloractual;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float eventX = event.getX();
		float eventY = event.getY();
		
		switch (event.getAction())
		{
			// Returning true on down claims the gesture so the following move and up events are
			// delivered; no redraw is needed yet.
			case MotionEvent.ACTION_DOWN:
				mPath.moveTo(eventX, eventY);
				return true;
			case MotionEvent.ACTION_MOVE:
				mPath.lineTo(eventX, eventY);
				Volcar();
				trazado=true;
				break;
			case MotionEvent.ACTION_UP:
				// If the bitmap was never created, as with a tap that had no move, mCanvas is null
				// and the resulting exception is swallowed, so nothing is kept.
				try
				{
					mCanvas.drawPath( mPath,  mPaint );
					Volcar();
					trazado=true;
					mPath.reset();
					this.setBackgroundDrawable(new BitmapDrawable(mBitmap));
					
				}catch(Exception e)
				{
					
				}
					
				break;
			default:
				return false;
		}
		
		invalidate();
		return true;
		}
	
	public void saveViewBMP(String pathofBmp)
	{
		Volcar();
		Bitmap b=Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
		Canvas c=new Canvas(b);
		this.draw(c);
		
		FileOutputStream fos = null;
		try {
		    fos = new FileOutputStream(pathofBmp);
		    if (fos != null) {
		        // Writes PNG data whatever the file name; PNG is lossless, so the quality argument
		        // has no effect. Failures are logged, not thrown.
		        b.compress(Bitmap.CompressFormat.PNG, 50, fos);
		        fos.flush();
		        fos.close();
		    }
		} catch(Exception e) {
		    Log.e("testSaveView", "Exception: " + e.toString());
		} finally {
		    if (fos != null) {
		        try { fos.close(); } catch(Exception e) { }
		    }
		}
	}
	
	public void escribirTexto(String p)
	{
		Paint pintura=new Paint();
		pintura.setTextSize(55);
		if(mCanvas==null)
		{
			Volcar();
		}
		mCanvas.drawText(p, 10, 50, pintura);
		Volcar();
		this.escrito=true;
	}
	
	/**
	 * Reinitialises paint, path, flags and the white background; the colour survives through
	 * coloractual, but the stroke width returns to 1.
	 */
	public void vaciarPanel()
	{
		this.Inicializar();
	}

	public boolean getRealizadoTrazado()
	{
		return this.trazado;
	}
	
	public boolean getRealizadaEscritura()
	{
		return this.escrito;
	}
	
	public void CargaImagen(String i) throws Exception
	{
		if(Cadenas.esNumeroDeTelefono(i))
		{
			throw new Exception("La imagen '" + i + "' no existe");
		}else
		{
			File  f = new File(i);
			if(!f.exists())
			{
				throw new Exception("La imagen '" + i + "' no existe");
			}else
			{
				Bitmap b=BitmapFactory.decodeFile(i);
				this.setBackgroundDrawable(new BitmapDrawable(b));
				this.trazado=true;
			}
		}
		
	}
}
