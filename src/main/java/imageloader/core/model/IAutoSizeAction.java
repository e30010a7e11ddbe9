/*
 * Lets a model supply a url fitted to the size the image will be decoded at.
 */
package imageloader.core.model;

public interface IAutoSizeAction {
    String getSizedUrl(int decodeWidth,int decodeHeight);
}
