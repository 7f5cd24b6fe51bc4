package reviews.widget;

/**
 * 接收选好的本地图片和它的路径
 */
public interface ISetLocalLargeImgView<T, P> {

    /**
     * GetLocalImage always passes a null bitmap and the file path.
     */
    void setLocalImgV(T bitmap, P path);
}
