/*
 * Creates the test menu and then runs each group call for one account, printing each result. The
 * arguments are customid, appid and appsecret in that order; fewer than three throw
 * ArrayIndexOutOfBoundsException.
 */
import nds.weixin.ext.WeControl;
import nds.weixin.ext.weirealize.TestCreateMenu;
import nds.weixin.ext.weirealize.WeGroupManager;

/**
 * 示例：为命令行给出的customid、appid、appsecret创建测试菜单并调用各分组接口
 *
 * 参数：customid appid appsecret
 */
public class WeixinExample {
    public static void main(String[] args) {
        TestCreateMenu.createMenu(args[0], args[1], args[2]);
        // The group calls use only customid: WeControl takes the appid and secret for it from
        // portal.properties, not from the command line.
        WeControl wc = WeControl.getInstance(args[0]);
        WeGroupManager gm = WeGroupManager.getInstance();
        System.out.println("createGroup: " + gm.createGroup(wc));
        System.out.println("searchAllGroup: " + gm.searchAllGroup(wc));
        System.out.println("searchUserGroup: " + gm.searchUserGroup(wc));
        System.out.println("modifyGroup: " + gm.modifyGroup(wc));
        System.out.println("moveUserGroup: " + gm.moveUserGroup(wc));
    }
}
