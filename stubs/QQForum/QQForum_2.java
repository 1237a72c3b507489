/*
 * Stand-in for Tencent's QQ game SDK (QQForum.QQForum_2), which uploads a score to the QQ
 * game server. It reaches no server: it answers {code, message}, the message made from the
 * score that it was given.
 */
package QQForum;

import javax.microedition.lcdui.Canvas;

public final class QQForum_2
{
    public static String[] uploadScoreGate(String score, String account, String password, String scoreType, int gameId, int channelId, Canvas canvas)
    {
        return new String[] {"0", "您的" + score + "点QQ游戏积分已上传成功！"};
    }
}
