package com.example.administrator.kfire.diantaolu.manager;

import com.example.administrator.kfire.diantaolu.bean.Alarm;
import com.example.administrator.kfire.diantaolu.bean.Menu;
import com.example.administrator.kfire.diantaolu.bean.MenuDetail;
import com.example.administrator.kfire.diantaolu.bean.MenuFire;
import com.example.administrator.kfire.diantaolu.bean.MenuImage;
import com.example.administrator.kfire.diantaolu.bean.MenuStep;
import com.example.administrator.kfire.diantaolu.database.DbManager;

import java.util.ArrayList;
import java.util.List;

public class MenuManage
{
    public static void addMenuDetail(MenuDetail pMenuDetail)
    {
        Menu menu = new Menu();
        menu.setName(pMenuDetail.getName());
        menu.setMainImage(pMenuDetail.getMainImage());
        // If saveMenu fails, the menu id stays at Menu's default, and the child rows are still
        // saved with it.
        if (DbManager.getInstance().saveMenu(menu))
        {
            // The new id is taken as the largest stored menu id, so another menu insert between
            // these two calls would give the wrong id.
            menu.setMenuId(DbManager.getInstance().findMaxMenuId());
        }
        // Must run before the saves below, because the fire, step and image rows take their menu
        // id from this call.
        pMenuDetail.initMenuId(menu.getMenuId());

        DbManager.getInstance().saveMenuFire(pMenuDetail.getMenuFireList());
        DbManager.getInstance().saveMenuStep(pMenuDetail.getMenuStepList());
        DbManager.getInstance().saveMenuImage(pMenuDetail.getMenuImageList());
    }

    public static void deleteMenuDetail(MenuDetail pMenuDetail)
    {
        DbManager.getInstance().deleteMenuDetail(pMenuDetail.getMenuId());
    }

    public static void deleteAlarm(Alarm pAlarm)
    {
        DbManager.getInstance().deleteAlarm(pAlarm.getId());
    }

    public static void deleteAlarm(int id)
    {
        DbManager.getInstance().deleteAlarm(id);
    }

    public static List<Alarm> getAlarm(int id)
    {
        return DbManager.getInstance().findAlarm(id);
    }

    public static List<MenuDetail> getAllMenuDetail()
    {
        List<MenuDetail> localMenuDetailList = new ArrayList<>();

        List<Menu> localMenuList = DbManager.getInstance().findAllMenu();
        for (int i = 0; i < localMenuList.size(); i++)
        {
            MenuDetail localMenuDetail = new MenuDetail();
            localMenuDetail.setMenuId(localMenuList.get(i).getMenuId());
            localMenuDetail.setName(localMenuList.get(i).getName());
            // A null list from the database is treated as empty.
            List<MenuFire> localMenuFireList = DbManager.getInstance().findMenuFire(localMenuList.get(i).getMenuId());
            if (localMenuFireList != null)
            {
                localMenuDetail.menuFireList.addAll(localMenuFireList);
            }
            List<MenuStep> localMenuStepList = DbManager.getInstance().findMenuStep(localMenuList.get(i).getMenuId());
            if (localMenuStepList != null)
            {
                localMenuDetail.menuStepList.addAll(localMenuStepList);
            }
            List<MenuImage> localMenuImageList = DbManager.getInstance().findMenuImage(localMenuList.get(i).getMenuId());
            if (localMenuImageList != null)
            {
                localMenuDetail.menuImageList.addAll(localMenuImageList);
            }
            // The main image is the first stored image's URL, or "" when the menu has none. The
            // stored Menu mainImage is not read here.
            if( localMenuDetail.menuImageList.size() > 0 )
            {
                localMenuDetail.mainImage = localMenuDetail.menuImageList.get(0).imageUrl;
            }
            else
            {
                localMenuDetail.mainImage = "";
            }

            localMenuDetailList.add(localMenuDetail);
        }

        return localMenuDetailList;
    }
}
