package net.evmerix.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

/**
 * Loads a byte array consisting of a texture and performs the conversion as part of the Gdx thread before creating the texture.
 */
public class BinaryToTextureConverter
{
	private static Array<String> _busySpriteNames = new Array<String>();
	
	public static boolean IsBusyLoadingSprite(String containerName)
	{
		return _busySpriteNames.contains(containerName, false);
	}
	
	public BinaryToTextureConverter(final byte[] byteData)
	{
		// Pixmap and Texture are created on the render thread, where the GL context is available.
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				Pixmap pixelData = new Pixmap(byteData, 0, byteData.length);
				Texture texture = new Texture(pixelData);
				pixelData.dispose();
				TextureCreated(texture);
			}
		});
	}
	
	public BinaryToTextureConverter(final byte[] byteData, final String containerName)
	{
		// If the name is already pending, nothing is posted and TextureCreated never fires for
		// this instance.
		if (!IsBusyLoadingSprite(containerName))
		{
			_busySpriteNames.add(containerName);
			Gdx.app.postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					Pixmap pixelData = new Pixmap(byteData, 0, byteData.length);
					Texture texture = new Texture(pixelData);
					pixelData.dispose();
					TextureCreated(texture);
					// The name is released only after the callback, so a new request for it is
					// accepted from then on.
					_busySpriteNames.removeValue(containerName, false);
				}
			});
		}
	}
	
	/**
	 * Override to receive the texture; called on the render thread.
	 */
	public void TextureCreated(Texture texture)
	{
		// override to receive the created texture
	}
}
