/*
 * Handles JPush broadcasts. Received custom messages and notifications are only read, and a
 * notification's extras are kept in a field. Opening a notification parses its extras JSON and,
 * depending on msg_type, opens a goods detail or a post detail screen.
 */
package com.ixvonor.nightcolorhouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.android.net.JsonUtils;
import com.ixvonor.nightcolorhouse.community.PostDetailAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;

import java.util.Map;

public class JpushReceiver extends BroadcastReceiver {

  private String extras; //附加参数

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction(); // 接收的标识。
    Bundle bundle = intent.getExtras(); // 获取携带参数
    if ( action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)){
      bundle.getString(JPushInterface.EXTRA_TITLE);//获得标题
      bundle.getString(JPushInterface.EXTRA_MESSAGE);// 获得内容
      bundle.getString(JPushInterface.EXTRA_EXTRA); // 获得附加参数

    }else  if (action.equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)){
      //获得标题
      bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
      // 获得内容
      bundle.getString(JPushInterface.EXTRA_ALERT);
      // 获得附加参数
      extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
      // 获得通知Id
      bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
    }else  if (action.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)){
      extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
      // The extras are a JSON object such as {"msg_type":"1","goods_id":"42"}, which opens goods
      // 42.
      Map<String,String> map = JsonUtils.parseJSONObjectToMap(extras);
      // A missing or empty msg_type opens nothing; a non-numeric one makes parseInt throw
      // NumberFormatException.
      if (map.get("msg_type") != null && !map.get("msg_type").equals("")){
        String type = map.get("msg_type");
        String param = map.get("goods_id");
        switch (Integer.parseInt(type)){
          case 1:
          //商品
          Intent intentGood = new Intent(context,
                  NormalGoodDetailAty.class);
          // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
          // an activity from it.
          intentGood.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intentGood.putExtra("goods_id", param);
          context.startActivity(intentGood);
            break;
          case 2:
            //某一个贴子详情  m_id
            Intent intentPost = new Intent(context,
                    PostDetailAty.class);
            intentPost.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Type 2 reuses goods_id as the post id and sends an empty m_id.
            intentPost.putExtra("post_id", param);
            intentPost.putExtra("m_id", "");
            context.startActivity(intentPost);
            break;
          // Any other type is ignored.
          default:
            break;
        }
      }

    }

  }
}
