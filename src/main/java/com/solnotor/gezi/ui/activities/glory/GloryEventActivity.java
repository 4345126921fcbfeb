/*
 * Lists five fixed award events as a timeline in a vertical RecyclerView, with a header back
 * button that finishes the activity. onCreate builds the event list and converts dp offsets to
 * pixels once. It resolves the colours, then attaches an item decoration whose onDraw paints
 * behind every visible row. That decoration shares one Paint object and the precomputed offsets,
 * changing the Paint's colour and style for each drawing step.
 */
package com.solnotor.gezi.ui.activities.glory;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.solnotor.gezi.adapter.GloryEventAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoadingBarActivity;

public class GloryEventActivity extends LoadingBarActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;


    @BindView(R.id.left_icon)
    View backButton;

    GloryEventAdapter adapter;

    List<GloryEventAdapter.GloryEvent> items;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glory_event);
        ButterKnife.bind(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        items = new ArrayList<>();
        items.add(new GloryEventAdapter.GloryEvent("云杉金服摘得“年度最具研究实力财富管理公司”大奖！",
                "12月18日，由每日经济新闻主办的“第六届金鼎奖”评选榜单最终发布，云杉金服以专业的研究能力以及积极的创新精神获得“金鼎奖·年度最具研究实力财富管理公司”大奖。作为每日经济新闻年度大型金融行业评选，金鼎奖评选以其在中国财富管理角度对金融业发展新趋势的关注与专注，一直获得业内各大金融机构的高度认可。本次云杉金服获得“金鼎奖”殊荣，充分肯定了我们一直以来在研究上的坚持。",
                "2015年12月"));
        items.add(new GloryEventAdapter.GloryEvent("奋斗路上再迎花开：云杉金服斩获“最佳独立财富管理公司”和“最佳品牌”奖！",
                "11月13日，由《今日财富》杂志主办的2015中国独立财富管理高峰论坛暨首届“金象奖”颁奖盛典在上海凯宾斯基大酒店拉开帷幕。凭借在财富管理行业的深耕所积累的扎实业绩，云杉金服一举摘得“中国最佳独立财富管理公司”和“中国独立财富最佳品牌奖”两项大奖，云杉金服财富管理中心的两位理财师也凭借专业的财富管理知识和优秀的业绩表现双双夺得“最佳理财师”殊荣！",
                "2015年11月"));
        items.add(new GloryEventAdapter.GloryEvent("云杉金服再获金贝奖，喜获“优秀品牌建设财富管理公司”奖项",
                "8月1日，由中国财经媒体领导者《21世纪经济报道》主办的2015年中国资产管理年会暨中国资产管理“金贝奖”颁奖典礼在上海成功举办，云杉金服凭借创新的商业模式、优秀的资产管理能力和卓越的品牌影响力，最终摘得“2015优秀品牌建设财富管理公司”桂冠，云杉金服已连续两次获得“金贝奖”殊荣，彰显了品牌实力，印证了品牌价值。",
                "2015年8月"));
        items.add(new GloryEventAdapter.GloryEvent("云杉金服入选《福布斯》“中国互联网金融50”",
                "6月7日，由互联网金融千人会(IFC1000)主办的“第三届中国移动金融大会”在北京国家会议中心召开。《福布斯》在此次会议上发布了“中国互联网金融50”榜单，云杉金服凭借其互联网理财领域所体现出的卓越影响力得到福布斯及专家团的一致好评，入选中国互联网金融企业50强。",
                "2015年6月"));
        items.add(new GloryEventAdapter.GloryEvent("云杉金服成为中国证券投资基金业协会特别会员",
                "2015年3月3日，云杉控股获准加入中国证券投资基金业协会，成为协会特别会员。云杉金服将在中国证监会等政府相关机构的监督和管理下，进一步加强与行业相关组织沟通与联系，不断扩大与众多资产管理机构合作范围，合法合规开展资产管理业务，通过业务创新、自律发展，与协会会员共同推动财富管理行业的健康发展。",
                "2015年3月"));

        // At density 3, the 12dp offset becomes 36px and the 16dp offset becomes 48px. The int
        // casts truncate any fraction.
        final int pixLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        final int pixTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // The timeline x position is 1.5 times pixLeft, and its y offset is twice pixTop. At
        // density 3 this gives x = 54px and a y offset of 96px.
        final int pixLeftCircle = pixLeft + pixLeft / 2;
        final int pixTopCircle = pixTop + pixTop;

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.color_3));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        int tmpDivider;
        int tmpCircle;

        // Context.getColor(int) exists only from API 23, so older devices go through
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tmpDivider = getColor(R.color.t_color_4);
            tmpCircle = getColor(R.color.color_6);
        } else {
            tmpDivider = getResources().getColor(R.color.t_color_4);
            tmpCircle = getResources().getColor(R.color.color_6);
        }
        // These final copies exist because the anonymous decoration below can only capture final
        // locals, and the two temporaries are assigned in branches.
        final int divider = tmpDivider;
        final int circle = tmpCircle;

        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GloryEventActivity.this.finish();
            }
        });

        adapter = new GloryEventAdapter(items);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(child);
                    // Even adapter positions get white and odd ones a slightly darker shade, which
                    // stripes the rows. A NO_POSITION (-1) child has its low bit set, so it takes
                    // the odd colour.
                    if ((position & 0x1) == 0) {
                        paint.setColor(0xffffffff);
                    } else {
                        paint.setColor(0xfffcfcfc);
                    }
                    paint.setStyle(Paint.Style.FILL);
                    // onDraw runs before the item views are drawn, so this fill sits behind each
                    // row's content.
                    c.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
                            paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(divider);
                    // The divider runs along each row's bottom edge, inset by pixLeft from the
                    // left and from the row's right edge.
                    c.drawLine(pixLeft, child.getBottom(), child.getRight() - pixLeft,
                            child.getBottom(), paint);
                    paint.setColor(circle);
                    // The vertical line starts pixTopCircle below the first row's top and stops
                    // pixTopCircle below the last row's top, with middle rows drawn full height. A
                    // single row matches only the first branch.
                    if (position == 0) {
                        c.drawLine(pixLeftCircle, pixTopCircle + child.getTop(), pixLeftCircle,
                                child.getBottom(), paint);
                    } else if (position == adapter.getItemCount() - 1) {
                        c.drawLine(pixLeftCircle, child.getTop(), pixLeftCircle,
                                pixTopCircle + child.getTop(), paint);
                    } else {
                        c.drawLine(pixLeftCircle, child.getTop(), pixLeftCircle, child.getBottom(),
                                paint);
                    }
                }
            }
        });
    }
}
