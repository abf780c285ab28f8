/*
 * Theme list response; each entry carries only an ID, which the video list requests use.
 */
package bean;

import java.util.List;

/*专题列表，/netanim 的应答*/
public class ErGeTheme
{
    private List<DataBean> data;

    public List<DataBean> getData()
    {
        return data;
    }

    public static class DataBean
    {
        private String ID;

        public String getID()
        {
            return ID;
        }
    }
}
