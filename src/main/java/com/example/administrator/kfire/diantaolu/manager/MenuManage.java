/*
 * Static helpers that store, load and delete menu records through the DbManager singleton. Saving
 * splits a MenuDetail into a Menu row plus fire, step and image lists that share the menu id.
 * Loading reverses this, rebuilding one MenuDetail per stored Menu with its three lists and a main
 * image. Alarm reads and deletes are passed straight to DbManager.
 */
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
        if (DbManager.getInstance().saveMenu(menu))
        {
            // Takes the largest stored id as the new row's id after a successful save. If the save
            // fails, the child lists below are still saved, tagged with whatever id the new Menu
            // already held.
            menu.setMenuId(DbManager.getInstance().findMaxMenuId());
        }
        // Must run before the three saves, which take their lists from this detail after it has
        // received the id.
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

    /**
     * Same as the Alarm overload, for callers that only hold the id.
     */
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
        List<MenuDetail> menuDetailList = new ArrayList<>();

        List<Menu> menuList = DbManager.getInstance().findAllMenu();
        // Each menu costs three more queries, so 10 stored menus mean 1 + 3×10 = 31 DbManager
        // lookups.
        for (int i = 0; i < menuList.size(); i++)
        {
            MenuDetail menuDetail = new MenuDetail();
            menuDetail.setMenuId(menuList.get(i).getMenuId());
            menuDetail.setName(menuList.get(i).getName());
            List<MenuFire> fireList = DbManager.getInstance().findMenuFire(menuList.get(i).getMenuId());
            // A null result is treated like an empty list, so the detail keeps its existing list
            // untouched.
            if (fireList != null)
            {
                menuDetail.menuFireList.addAll(fireList);
            }
            List<MenuStep> stepList = DbManager.getInstance().findMenuStep(menuList.get(i).getMenuId());
            if (stepList != null)
            {
                menuDetail.menuStepList.addAll(stepList);
            }
            List<MenuImage> imageList = DbManager.getInstance().findMenuImage(menuList.get(i).getMenuId());
            if (imageList != null)
            {
                menuDetail.menuImageList.addAll(imageList);
            }
            // The main image saved on the Menu row is not read back. It is replaced by the first
            // stored image, or by an empty string when there are none.
            if( menuDetail.menuImageList.size() > 0 )
            {
                menuDetail.mainImage = menuDetail.menuImageList.get(0).imageUrl;
            }
            else
            {
                menuDetail.mainImage = "";
            }

            menuDetailList.add(menuDetail);
        }

        return menuDetailList;
    }
}
