/*
 * Video list response for one theme. Each DataBean holds an ID, a download URL, a name and an
 * image URL. The fields are filled when the response is parsed; ID has no setter.
 */
package bean;

import java.util.List;

/*专题的视频列表，/videolist 的应答*/
public class ThemeVideos
{
    private List<DataBean> data;

    public List<DataBean> getData()
    {
        return data;
    }

    public static class DataBean
    {
        private String ID;
        /**
         * The URL that screens play and save; AllVideosActivity keeps it as the value under the
         * video name.
         */
        private String Download;
        private String VideoName;
        private String Img_Url;

        public String getID()
        {
            return ID;
        }

        public String getDownload()
        {
            return Download;
        }

        public void setDownload(String download)
        {
            Download = download;
        }

        public String getVideoName()
        {
            return VideoName;
        }

        public void setVideoName(String videoName)
        {
            VideoName = videoName;
        }

        public String getImg_Url()
        {
            return Img_Url;
        }

        public void setImg_Url(String img_Url)
        {
            Img_Url = img_Url;
        }
    }
}
