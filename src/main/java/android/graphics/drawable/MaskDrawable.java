package android.graphics.drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Drawable of clipping mask. Shape of the effect according to the following alpha settings.
 */
public class MaskDrawable extends Drawable implements Drawable.Callback {

	/**
	 * Log tag name.
	 */
	private static final String LOG_TAG = "MaskDrawable";
	
    /**
     * The default dither setting for this drawable.
     */
	private static final boolean DEFAULT_DITHER = true;
    
	/**
	 * Whether the warning has already been shown.
	 * <p>
	 * If it is not possible to get the Mask Drawable Paint and displays a warning.
	 */
	private boolean mWarning = false;

	/**
	 * Drawable constant state.
	 */
    private MaskState mState;
	
    /**
     * Value of mutated.
     */
    private boolean mMutated;
    
    /**
     * Drawable alpha value.
     */
    private int mAlpha = 0xFF;

    /**
     * Drawable dither value.
     */
    private boolean mDither = DEFAULT_DITHER;
	
    /**
     * Drawable temp value of Rect.
     */
    private final Rect mTempRect = new Rect();

    /**
     * Drawable Color filter.
     */
    private ColorFilter mColorFilter;
    
    /**
     * Constructor.
     * @param drawable Drawable to draw some.
     * @param maskDrawable Drawable to mask of clip.
     */
    public MaskDrawable(Drawable drawable, Drawable maskDrawable){
    	this(drawable, maskDrawable, PorterDuff.Mode.DST_IN);
    }
    
    /**
     * Constructor.
     * @param drawable Drawable to draw some.
     * @param maskDrawable Drawable to mask of clip.
     * @param mode Mode of Porter Duff Xfer mode.
     */
    public MaskDrawable(Drawable drawable, Drawable maskDrawable, PorterDuff.Mode mode){
    	// A null source state yields an empty MaskState, which this constructor then fills.
    	this((MaskState) null, null);
    	
    	mState.mDrawable = drawable;
    	mState.mMaskDrawable = maskDrawable;
    	mState.mMode = mode;
    	
    	if(drawable != null){
    		// Registering this drawable as callback routes the children's invalidate and schedule
    		// requests through it.
    		drawable.setCallback(this);
    	}
    	if (maskDrawable != null) {
    		maskDrawable.setCallback(this);
		}
    }
    
    /**
     * Constructor.
     * @param state Instance of source.
     * @param res Resources of drawable.
     */
    private MaskDrawable(MaskState state, Resources res){
    	mState = new MaskState(state, this, res);
    }
    
	@Override
	public void draw(Canvas canvas) {

		// The offscreen layer keeps the mask's transfer mode blending only with the content's
		// pixels, not with what is already on the canvas. The layer is sized from this drawable's
		// bounds, which onBoundsChange also gives to both children.
		final int layer = canvas.saveLayer(new RectF(getBounds()), null, Canvas.ALL_SAVE_FLAG);
		
		//Draw this drawable.
		if(mState.mDrawable != null){
			mState.mDrawable.draw(canvas);
		}
		
		//Draw this mask drawable.
		if(mState.mMaskDrawable != null){
			//The mask can only be applied through its Paint.
			Paint paint = getPaint(mState.mMaskDrawable);
			// If no Paint can be obtained, the mask is skipped and the content is drawn unmasked.
			if(paint != null){
				// This sets the mode on the mask's own Paint, and it stays set after drawing. With
				// the default DST_IN, content pixels survive only where the mask is opaque, scaled
				// by the mask's alpha. For example, mask alpha 0x80 keeps about half of the
				// content alpha.
				paint.setXfermode(new PorterDuffXfermode(mState.mMode));
				mState.mMaskDrawable.draw(canvas);
			}
		}
		canvas.restoreToCount(layer);
	}

	/**
	 * Get the Paint of mask drawable.
	 * @param drawable Try to obtain a Paint from drawable instance.
	 * @return Paint instance otherwise returns null.
	 */
	private Paint getPaint(Drawable drawable) {
		Paint paint = null;
		//Look up getPaint() reflectively.
		try {
			// getMethod finds only public methods. Any exception, including a result that is not a
			// Paint, leaves paint null.
			Method method = drawable.getClass().getMethod("getPaint");
			paint = (Paint)method.invoke(drawable);
		} catch (Exception e) {}
		// The warning is logged at most once per instance.
		if(paint == null && mWarning == false){
			mWarning = true;
			Log.w(LOG_TAG, "Failed get paint from mask drawable. The mask type: " + drawable.getClass().getName());
		}
		return paint;
	}

	@Override
	public int getChangingConfigurations() {
		int configs = super.getChangingConfigurations()
				| mState.mChangingConfigurations;
		if (mState.mDrawable != null) {
			configs |= mState.mDrawable.getChangingConfigurations();
		}
		if (mState.mMaskDrawable != null) {
			configs |= mState.mMaskDrawable.getChangingConfigurations();
		}
		return configs;
	}
	
	@Override
	public boolean getPadding(Rect padding) {

        boolean pad = false;

        final Rect tempRect = mTempRect;

        if (mState.mDrawable != null) {
        	// The cleared rect keeps one child's values from leaking into the next child's result.
        	tempRect.set(0, 0, 0, 0);
            if (mState.mDrawable.getPadding(tempRect)) {
                padding.set(tempRect);
                pad = true;
            }
        }

        if (mState.mMaskDrawable != null) {
        	tempRect.set(0, 0, 0, 0);
            if (mState.mMaskDrawable.getPadding(tempRect)) {
                // Each side takes the larger inset. For example, content left 4 and mask left 6
                // give 6.
                padding.left = Math.max(padding.left, tempRect.left);
                padding.top = Math.max(padding.top, tempRect.top);
                padding.right = Math.max(padding.right, tempRect.right);
                padding.bottom = Math.max(padding.bottom, tempRect.bottom);
                pad = true;
            }
        }

        // super is consulted only when neither child reports padding.
        return pad || super.getPadding(padding);
    }
	
	@Override
	public void setAlpha(int alpha) {
        // Alpha goes only to the content, never to the mask. Unchanged values are not forwarded.
        if (mAlpha != alpha) {
        	mAlpha = alpha;
            if (mState.mDrawable != null) {
            	mState.mDrawable.setAlpha(alpha);
            }
        }
	}
	
	@Override
    public void setDither(boolean dither) {
		super.setDither(dither);
        if (mDither != dither) {
        	mDither = dither;
            if (mState.mDrawable != null) {
            	mState.mDrawable.setDither(dither);
            }
        }
    }
	
	@Override
	public void setColorFilter(ColorFilter colorFilter) {
        // Filters are compared by reference. The filter reaches the content only.
        if (mColorFilter != colorFilter) {
        	mColorFilter = colorFilter;
            if (mState.mDrawable != null) {
            	mState.mDrawable.setColorFilter(colorFilter);
            }
        }
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		if (mState.mDrawable != null) {
            mState.mDrawable.setBounds(bounds);
        }
		if(mState.mMaskDrawable != null){
			mState.mMaskDrawable.setBounds(bounds);
		}
	}
	
	@Override
	public boolean isStateful() {
		
		boolean stateful = super.isStateful();
		
		if (mState.mDrawable != null) {
			if (mState.mDrawable.isStateful() || stateful) {
				stateful = true;
			}
		}
		if (mState.mMaskDrawable != null) {
			if (mState.mMaskDrawable.isStateful() || stateful) {
				stateful = true;
			}
		}
		
		return stateful;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void jumpToCurrentState() {
		super.jumpToCurrentState();
		
		if (mState.mMaskDrawable != null) {
			DrawableCompat.jumpToCurrentState(mState.mMaskDrawable);
		}
		if (mState.mDrawable != null) {
			DrawableCompat.jumpToCurrentState(mState.mDrawable);
			// Content alpha is set from mAlpha again after the jump.
			mState.mDrawable.setAlpha(mAlpha);
		}
	}
	
	@Override
	protected boolean onStateChange(int[] state) {
		
		boolean stateChange = super.onStateChange(state);
		
		if (mState.mMaskDrawable != null) {
			// The child call is the left operand of ||, so it always runs. Swapping the operands
			// would skip it once stateChange is true.
			if (mState.mMaskDrawable.setState(state) || stateChange) {
				stateChange = true;
			}
		}
		if (mState.mDrawable != null) {
			if (mState.mDrawable.setState(state) || stateChange) {
				stateChange = true;
			}
		}
		
		return stateChange;
	}
	
	@Override
	protected boolean onLevelChange(int level) {
		
		boolean change = super.onLevelChange(level);
		
		if (mState.mMaskDrawable != null) {
			// onLevelChange is protected on Drawable. It can be called on another instance here
			// because this class sits in the android.graphics.drawable package.
			if (mState.mMaskDrawable.onLevelChange(level) || change) {
				change = true;
			}
		}
		if (mState.mDrawable != null) {
			if (mState.mDrawable.onLevelChange(level) || change) {
				change = true;
			}
		}
		
		return change;
	}
	
	@Override
	public int getIntrinsicWidth() {
		// super returns -1 for "no intrinsic size", so max() keeps any real child size. The result
		// is -1 only if both children also report -1.
		int width = super.getIntrinsicWidth();
		if (mState.mDrawable != null) {
			width = Math.max(width, mState.mDrawable.getIntrinsicWidth());
		}
		if (mState.mMaskDrawable != null) {
			width = Math.max(width, mState.mMaskDrawable.getIntrinsicWidth());
		}
		return width;
	}
	
	@Override
	public int getIntrinsicHeight() {
		int height = super.getIntrinsicHeight();
		if (mState.mDrawable != null) {
			height = Math.max(height, mState.mDrawable.getIntrinsicHeight());
		}
		if (mState.mMaskDrawable != null) {
			height = Math.max(height, mState.mMaskDrawable.getIntrinsicHeight());
		}
		return height;
	}
	
	@Override
	public int getMinimumWidth() {
		int minimumWidth = super.getMinimumWidth();
		if (mState.mDrawable != null) {
			minimumWidth = Math.max(minimumWidth, mState.mDrawable.getMinimumWidth());
		}
		if (mState.mMaskDrawable != null) {
			minimumWidth = Math.max(minimumWidth, mState.mMaskDrawable.getMinimumWidth());
		}
		return minimumWidth;
	}
	
	@Override
	public int getMinimumHeight() {
		int minimumHeight = super.getMinimumHeight();
		if (mState.mDrawable != null) {
			minimumHeight = Math.max(minimumHeight, mState.mDrawable.getMinimumHeight());
		}
		if (mState.mMaskDrawable != null) {
			minimumHeight = Math.max(minimumHeight, mState.mMaskDrawable.getMinimumHeight());
		}
		return minimumHeight;
	}
	
	@Override
	public void invalidateDrawable(Drawable who) {
		Callback callback = _getCallback();
		// Only events from this drawable's two children are passed up, re-addressed to this
		// drawable.
		if (callback != null && (who == mState.mDrawable || who == mState.mMaskDrawable)) {
			callback.invalidateDrawable(this);
		}
	}
	
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		Callback callback = _getCallback();
		if (callback != null && (who == mState.mDrawable || who == mState.mMaskDrawable)) {
			callback.scheduleDrawable(this, what, when);
		}
	}
	
	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		Callback callback = _getCallback();
		if (callback != null && (who == mState.mDrawable || who == mState.mMaskDrawable)) {
			callback.unscheduleDrawable(this, what);
		}
	}
	
	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		
		boolean modified = super.setVisible(visible, restart);
		
		if (mState.mMaskDrawable != null) {
			// As in onStateChange, the child call stays on the left so every child gets the new
			// visibility.
			if (mState.mMaskDrawable.setVisible(visible, restart) || modified) {
				modified = true;
			}
		}
		if (mState.mDrawable != null) {
			if (mState.mDrawable.setVisible(visible, restart) || modified) {
				modified = true;
			}
		}
        
        return modified;
	}

	@Override
	public int getOpacity() {
		// Opacity comes from the content. Absent or invisible content counts as transparent, and
		// opaque content under a mask counts as translucent.
		int opacity = mState.mDrawable != null && mState.mDrawable.isVisible() ? mState.mDrawable.getOpacity() : PixelFormat.TRANSPARENT;
		return opacity == PixelFormat.OPAQUE && mState.mMaskDrawable != null ? PixelFormat.TRANSLUCENT : opacity;
	}
	
	@Override
	public ConstantState getConstantState() {
        // The state is shared only if both children can produce their own constant states. Changing
        // configurations are refreshed just before the state is handed out.
        if (mState.canConstantState()) {
        	mState.mChangingConfigurations = getChangingConfigurations();
            return mState;
        }
        return null;
	}
	
	@Override
	public Drawable mutate() {
		
		// Children are mutated once, so later changes to them do not affect drawables sharing
		// their original constant state.
		if (!mMutated && super.mutate() == this) {
			
			if (mState.mDrawable != null) {
                mState.mDrawable.mutate();
            }
			if (mState.mMaskDrawable != null) {
                mState.mMaskDrawable.mutate();
            }
			
			mMutated = true;
		}
        return this;
		
	}
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Method of getCallback.
	 */
	private static final Method METHOD_getCallback;
	/**
	 * Field of mCallback.
	 */
	private static final Field FIELD_Callback;
	static{
		// Lookups run once per class load and see only public members, inherited ones included. A
		// member that cannot be found stays null, and _getCallback falls back to the other member.
		Method callbackMethod = null;
		try {
			callbackMethod = MaskDrawable.class.getMethod("getCallback");
		} catch (NoSuchMethodException e) {}
		METHOD_getCallback = callbackMethod;

		Field callbackField = null;
		try {
			callbackField = MaskDrawable.class.getField("mCallback");
		} catch (NoSuchFieldException e) {}
		FIELD_Callback = callbackField;
	}

	/**
	 * Obtains the callback via reflection, trying the method first and then the field.
	 * @return Callback instance or null.
	 */
	private Callback _getCallback() {
		Callback callback = null;
		boolean success = false;

		// The method is tried first, then the field. If both fail, null is returned and callers
		// forward nothing. The error is logged on every such call.
		if (METHOD_getCallback != null) {
			try {
				callback = (Callback) METHOD_getCallback.invoke(this);
				success = true;
			} catch (Exception e) {}
		}
		if (!success && FIELD_Callback != null) {
			try {
				callback = (Callback) FIELD_Callback.get(this);
				success = true;
			} catch (Exception e) {
				Log.w(LOG_TAG, "Failed getCallback.", e);
			}
		}
		if (!success) {
			Log.e(LOG_TAG, "Failed getCallback.");
		}

		return callback;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * MaskState class.
	 */
	static final class MaskState extends ConstantState{
		
		/**
		 * Changing configurations of Drawable.
		 */
		int mChangingConfigurations;
		
		/**
		 * Drawable of source bitmap.
		 */
		Drawable mDrawable;

		/**
		 * Drawable of mask.
		 */
		Drawable mMaskDrawable;
		
		/**
		 * Porter Duff Mode of xfer mode.
		 */
		PorterDuff.Mode mMode = PorterDuff.Mode.DST_IN;

		/**
		 * Whether the constant state availability has been checked.
		 */
		private boolean mCheckedConstantState;
		
		private boolean mCanConstantState;
		
		/**
		 * Constructor.
		 * @param state Instance of source.
		 * @param callback Parent drawable for callback.
		 * @param res Resources of drawable.
		 */
		MaskState(MaskState state, MaskDrawable callback, Resources res) {
			
			// A null state leaves every field at its default. Otherwise both children are cloned
			// from their constant states and the mode is copied.
			if (state != null) {
				if (res != null) {
					mDrawable = state.mDrawable.getConstantState().newDrawable(res);
				} else {
					mDrawable = state.mDrawable.getConstantState().newDrawable();
				}
				mDrawable.setCallback(callback);

				if (res != null) {
					mMaskDrawable = state.mMaskDrawable.getConstantState().newDrawable(res);
				} else {
					mMaskDrawable = state.mMaskDrawable.getConstantState().newDrawable();
				}
				mMaskDrawable.setCallback(callback);

				mMode = state.mMode;
				// A state built by copying is marked as already able to share.
				mCanConstantState = mCheckedConstantState = true;
			}
		}
		
		@Override
		public Drawable newDrawable() {
			return new MaskDrawable(this, null);
		}

		@Override
		public Drawable newDrawable(Resources res) {
			return new MaskDrawable(this, res);
		}

		@Override
		public int getChangingConfigurations() {
			return mChangingConfigurations;
		}
		
		boolean canConstantState() {
            if (!mCheckedConstantState) {
                // The result is computed lazily, from both child drawables, and cached after
                // the first call.
                mCanConstantState = mDrawable != null && mDrawable.getConstantState() != null
                        && mMaskDrawable != null && mMaskDrawable.getConstantState() != null;
                mCheckedConstantState = true;
            }
            return mCanConstantState;
        }
		
	}

}
